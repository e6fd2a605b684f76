package com.ixbevio.utils.lib.transitions.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * The leaving side of the zoom transition: exit() shrinks the view back to the bounds it came
 * from (or fades it out when there are none), then runs the runnable given to
 * startExitListening, which closes the fragment.
 */
public class ExitFragmentTransition {

    private View view;
    private int[] bounds;
    private int duration;
    private Animator.AnimatorListener exitListener;
    private Runnable exitRunnable;

    ExitFragmentTransition(View view, int[] bounds, int duration) {
        this.view = view;
        this.bounds = bounds;
        this.duration = duration;
    }

    public ExitFragmentTransition exitListener(Animator.AnimatorListener listener) {
        this.exitListener = listener;
        return this;
    }

    public void startExitListening(Runnable runnable) {
        this.exitRunnable = runnable;
    }

    public void exit() {
        Animator animator = createAnimator(false);
        if (exitListener != null) {
            animator.addListener(exitListener);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (exitRunnable != null) {
                    exitRunnable.run();
                }
            }
        });
        animator.start();
    }

    /**
     * Entering runs from the stored bounds to the view's own place, leaving the other way.
     */
    Animator createAnimator(boolean entering) {
        Animator animator;
        if (bounds == null || view.getWidth() == 0 || view.getHeight() == 0) {
            animator = entering ? ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f) : ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        } else {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            float scaleX = bounds[2] / (float) view.getWidth();
            float scaleY = bounds[3] / (float) view.getHeight();
            float dx = bounds[0] - location[0];
            float dy = bounds[1] - location[1];
            // Scaling about the top-left corner keeps the translation equal to the offset between
            // the two places.
            view.setPivotX(0);
            view.setPivotY(0);
            animator = ObjectAnimator.ofPropertyValuesHolder(view,
                    values(View.SCALE_X, scaleX, 1f, entering),
                    values(View.SCALE_Y, scaleY, 1f, entering),
                    values(View.TRANSLATION_X, dx, 0f, entering),
                    values(View.TRANSLATION_Y, dy, 0f, entering));
        }
        animator.setDuration(duration);
        return animator;
    }

    private static PropertyValuesHolder values(android.util.Property<View, Float> property, float start, float end, boolean entering) {
        return entering ? PropertyValuesHolder.ofFloat(property, start, end) : PropertyValuesHolder.ofFloat(property, end, start);
    }

}
