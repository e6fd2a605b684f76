/*
 * Plain stand-in of Google Maps (com.google.android.gms.maps), not rebuilt here: only AndroidX builds are served.
 * No tiles are drawn. The map keeps its type, the markers added to it (until clear()), the camera target and
 * the click listener; a click on its MapView calls the listener with the camera target.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private OnMapClickListener onMapClickListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        // No tiles are drawn, so the type changes nothing.
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * The markers on the map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void clear() {
        markers.clear();
    }

    void click() {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(cameraTarget);
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }
}
