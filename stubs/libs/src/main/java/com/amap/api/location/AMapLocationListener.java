/*
 * Stand-in for the AMap location SDK: gets each position fix.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
