/*
 * Stand-in for the AMap location SDK: one position fix, or the reason there is none.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** No position source answered. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private final int errorCode;

    AMapLocation(double latitude, double longitude) {
        super("amap");
        setLatitude(latitude);
        setLongitude(longitude);
        errorCode = 0;
    }

    AMapLocation(int errorCode) {
        super("amap");
        this.errorCode = errorCode;
    }

    /** 0 for a fix; any other value means the position is not known. */
    public int getErrorCode() {
        return errorCode;
    }

    /** No address lookup is possible here, so the address is empty. */
    public String getAddress() {
        return "";
    }
}
