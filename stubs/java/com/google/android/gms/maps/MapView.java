/*
 * Plain stand-in of Google Maps (com.google.android.gms.maps), not rebuilt here: only AndroidX builds are served.
 * A FrameLayout that holds one GoogleMap. getMapAsync posts the callback with that map to the main thread
 * (so it runs once the main looper runs). Clicking the view is a click on the map.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.click();
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
