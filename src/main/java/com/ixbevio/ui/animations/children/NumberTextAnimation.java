/*
 * Animates a TextView's text from one number to another. Each frame computes a linearly
 * interpolated value and passes it through parseValue, which subclasses override to format it.
 */
package com.ixbevio.ui.animations.children;

import android.view.animation.Transformation;
import android.widget.TextView;

import com.ixbevio.ui.animations.parents.BaseAnimation;

public class NumberTextAnimation extends BaseAnimation {
    protected TextView textView;
    protected float from;
    protected float to;

    public NumberTextAnimation(TextView textView, float from, float to) {
        super(textView);

        this.textView = textView;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        // For example, from 0 to 200 at interpolatedTime 0.25 gives 50.
        float value = from + (to - from) * interpolatedTime;

        textView.setText(parseValue(value));
    }

    protected CharSequence parseValue(float value) {
        // Default formatting shows the raw float, for example "50.0".
        return String.valueOf(value);
    }
}
