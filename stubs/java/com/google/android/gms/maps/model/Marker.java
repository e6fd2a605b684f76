/*
 * Plain stand-in of Google Maps (com.google.android.gms.maps), not rebuilt here: only AndroidX builds are served.
 * A marker on a GoogleMap: its position, title and icon (null for the default pin).
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
