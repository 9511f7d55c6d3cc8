/*
 * Stand-in for the AMap search SDK: a point to look up.
 */
package com.amap.api.services.core;

public final class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
