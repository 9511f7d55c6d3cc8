/*
 * Stand-in for the AMap 2D map SDK: a marker placed on the map.
 */
package com.amap.api.maps2d.model;

import com.amap.api.maps2d.AMap;

public final class Marker {

    private final AMap map;
    private final MarkerOptions options;
    private String snippet;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        snippet = options.snippet;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    /** Takes this marker off the map, with its info window. */
    public void remove() {
        map.removeMarker(this);
    }
}
