package com.ixbevio.utils.lib.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Blinks a view: it fades out and back in numOfBlinks times, the blinks sharing the duration
 * evenly (5 blinks over 4000 ms take 800 ms each). The view ends fully opaque, then the listener
 * is called.
 */
public class BlinkAnimation extends Animation {

    private View view;
    private int numOfBlinks = 2;
    private long duration = 500;
    private AnimationListener listener;

    public BlinkAnimation(View view) {
        this.view = view;
    }

    @Override
    public void animate() {
        final int blinks = Math.max(1, numOfBlinks);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f, 1f);
        animator.setDuration(duration / blinks);
        animator.setRepeatCount(blinks - 1);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(BlinkAnimation.this);
                }
            }
        });
        animator.start();
    }

    public BlinkAnimation setNumOfBlinks(int numOfBlinks) {
        this.numOfBlinks = numOfBlinks;
        return this;
    }

    public BlinkAnimation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public BlinkAnimation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

}
