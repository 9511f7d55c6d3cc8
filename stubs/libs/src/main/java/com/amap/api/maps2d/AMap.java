/*
 * Stand-in for the AMap 2D map SDK: the map's camera (centre and zoom, Web Mercator) and markers.
 */
package com.amap.api.maps2d;

import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private Marker shown;
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map. */
    public List<Marker> getMapScreenMarkers() {
        // Every added marker is returned whatever the camera shows, unlike the AMap SDK, which
        // returns only those inside the visible screen.
        return new ArrayList<>(markers);
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        if (markers.remove(marker) && shown == marker) {
            showInfoWindow(null);
        }
    }

    /** Called by Marker.showInfoWindow: the app's info window replaces the one shown before. */
    public void showInfoWindow(Marker marker) {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        shown = marker;
        if (infoWindowAdapter != null && markers.contains(marker)) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(marker);
            }
            if (infoWindow != null) {
                // The window is added to the view with no placement, unlike AMap, which draws it
                // above its marker.
                view.addView(infoWindow);
            }
        }
    }

    void restoreCamera(double latitude, double longitude, float zoom) {
        target = new LatLng(latitude, longitude);
        this.zoom = zoom;
    }

    void clear() {
        markers.clear();
        showInfoWindow(null);
    }
}
