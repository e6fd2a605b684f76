/*
 * Moves a ProgressBar's progress linearly between two values over the animation's duration.
 */
package com.ixbevio.ui.animations.children;

import android.view.animation.Transformation;
import android.widget.ProgressBar;

import com.ixbevio.ui.animations.parents.BaseAnimation;

public class ProgressBarAnimation extends BaseAnimation {
    private ProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to) {
        super(progressBar);

        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        float value = from + (to - from) * interpolatedTime;

        // The cast truncates toward zero: from 0 to 10 at time 0.55 gives 5.5, shown as 5.
        progressBar.setProgress((int) value);
    }
}
