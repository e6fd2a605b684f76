/*
 * Working replacement of the CafeBar library (com.danimahardhika.cafebar), written from the app's calls.
 * The bar's background color; the text is white on a dark color and black on a light one.
 */
package com.danimahardhika.cafebar;

import android.graphics.Color;

public class CafeBarTheme {

    private final int mColor;

    private CafeBarTheme(int color) {
        mColor = color;
    }

    public static CafeBarTheme Custom(int color) {
        return new CafeBarTheme(color);
    }

    public int getColor() {
        return mColor;
    }

    public int getTextColor() {
        double luminance = (0.299 * Color.red(mColor) + 0.587 * Color.green(mColor) + 0.114 * Color.blue(mColor)) / 255;
        return luminance < 0.6 ? Color.WHITE : Color.BLACK;
    }
}
