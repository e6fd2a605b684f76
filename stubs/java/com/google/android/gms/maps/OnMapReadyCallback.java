/*
 * Plain stand-in of Google Maps (com.google.android.gms.maps), not rebuilt here: only AndroidX builds are served.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
