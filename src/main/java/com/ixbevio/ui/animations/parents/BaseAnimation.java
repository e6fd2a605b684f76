/*
 * Base for animations that start themselves on the view they were built with. Callers choose a
 * duration and an optional delay, and the start is scheduled through AsyncUtils.delay.
 */
package com.ixbevio.ui.animations.parents;

import android.view.View;
import android.view.animation.Animation;

import com.ixbevio.utils.AsyncUtils;

public abstract class BaseAnimation extends Animation {
    protected View view;

    public BaseAnimation(View view) {
        this.view = view;
    }

    /**
     * Uses a default duration of 1000 milliseconds.
     */
    public void startAnimationNow() {
        this.startAnimationNow(1000);
    }

    public void startAnimationNow(long duration) {
        this.startAnimationWithDelay(0, duration);
    }

    public void startAnimationWithDelay(long delay, long duration) {
        this.setDuration(duration);

        // Inside the anonymous Runnable, this would mean the Runnable, so the animation is
        // captured first.
        final BaseAnimation self = this;

        AsyncUtils.delay(delay, new Runnable() {
            @Override
            public void run() {
                view.startAnimation(self);
            }
        });
    }
}
