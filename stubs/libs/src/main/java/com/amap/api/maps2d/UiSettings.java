/*
 * Stand-in for the AMap 2D map SDK: which controls the map shows.
 */
package com.amap.api.maps2d;

public class UiSettings {

    private boolean zoomControlsEnabled = true;

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
