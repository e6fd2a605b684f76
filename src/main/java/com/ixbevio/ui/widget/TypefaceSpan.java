package com.ixbevio.ui.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.ixbevio.app.Application;
import com.ixbevio.app.utils.AppAppearence;

/**
 * Draws its text with one of the app's fonts, given by AppAppearence type (FONT_NORMAL, FONT_BOLD,
 * ...). When the font cannot be loaded the text keeps its typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final int type;

    public TypefaceSpan(int type) {
        this.type = type;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        Typeface typeface = AppAppearence.getTypeface(Application.getContext(), type);
        if (typeface != null) {
            paint.setTypeface(typeface);
            // Subpixel text keeps the glyph spacing of a custom font even.
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

}
