/*
 * Plain stand-in of the Pure2D renderer (com.funzio.pure2D), which is not rebuilt: no GL, nothing is animated.
 * Only the members the app's stage fragments call. Something that a Scene or a SparkGroup holds.
 */
package com.funzio.pure2D;

public interface DisplayObject {

    void setPosition(float x, float y);

    /**
     * Runs the given work where the renderer runs. This stand-in has no GL thread, so it runs at once.
     */
    void queueEvent(Runnable runnable);
}
