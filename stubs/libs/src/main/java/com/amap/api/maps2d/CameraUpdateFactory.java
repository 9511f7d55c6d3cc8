/*
 * Stand-in for the AMap 2D map SDK: makes camera changes. Zoom is kept within the 2D map's 3..19;
 * a scroll in screen pixels moves the centre by the Web Mercator distance at the current zoom.
 */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate changeLatLng(final LatLng latLng) {
        return new CameraUpdate() {
            @Override
            void applyTo(AMap map) {
                map.target = latLng;
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            void applyTo(AMap map) {
                map.zoom = Math.max(3f, Math.min(19f, zoom));
            }
        };
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            void applyTo(AMap map) {
                double worldPixels = 256 * Math.pow(2, map.zoom);
                double x = (map.target.longitude + 180) / 360 * worldPixels + xPixel;
                double sin = Math.sin(Math.toRadians(map.target.latitude));
                double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldPixels + yPixel;
                double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldPixels))));
                map.target = new LatLng(latitude, x / worldPixels * 360 - 180);
            }
        };
    }
}
