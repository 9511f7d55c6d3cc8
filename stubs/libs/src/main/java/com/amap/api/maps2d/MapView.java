/*
 * Stand-in for the AMap 2D map SDK (a map renderer fed by AMap's tile servers): the map view holds
 * the camera and the markers but draws no map. A marker's info window, which the app builds, is
 * shown as this view's child. The camera survives a saved instance state.
 */
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap.zoom")) {
            map.restoreCamera(savedInstanceState.getDouble("amap.lat"), savedInstanceState.getDouble("amap.lng"),
                    savedInstanceState.getFloat("amap.zoom"));
        }
    }

    /**
     * Empty here, whereas the real MapView resumes its map rendering here and pauses it in
     * onPause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("amap.lat", map.target.latitude);
        outState.putDouble("amap.lng", map.target.longitude);
        outState.putFloat("amap.zoom", map.zoom);
    }

    public void onDestroy() {
        map.clear();
    }
}
