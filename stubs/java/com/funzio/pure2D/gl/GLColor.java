/*
 * Plain stand-in of the Pure2D renderer (com.funzio.pure2D), which is not rebuilt.
 * A color as four floats from 0 to 1, made from an Android ARGB int or copied from another color.
 */
package com.funzio.pure2D.gl;

import android.graphics.Color;

public class GLColor {

    public float r;
    public float g;
    public float b;
    public float a;

    public GLColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public GLColor(int color) {
        this(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }

    public GLColor(GLColor color) {
        this(color.r, color.g, color.b, color.a);
    }

    /**
     * The Android ARGB int of this color.
     */
    public int toInt() {
        return Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }
}
