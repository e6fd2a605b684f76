/*
 * Plain stand-in of the Pure2D renderer (com.funzio.pure2D), which is not rebuilt: no GL, nothing is animated.
 * Keeps a position; queued work runs at once.
 */
package com.funzio.pure2D;

import android.graphics.PointF;

public class BaseDisplayObject implements DisplayObject {

    private final PointF mPosition = new PointF();

    @Override
    public void setPosition(float x, float y) {
        mPosition.set(x, y);
    }

    @Override
    public void queueEvent(Runnable runnable) {
        runnable.run();
    }
}
