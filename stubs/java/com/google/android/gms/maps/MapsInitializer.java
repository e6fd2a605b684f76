/*
 * Plain stand-in of Google Maps (com.google.android.gms.maps), not rebuilt here: only AndroidX builds are served.
 * There is nothing to initialise.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
