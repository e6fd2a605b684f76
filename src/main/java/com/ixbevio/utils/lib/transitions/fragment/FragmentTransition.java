package com.ixbevio.utils.lib.transitions.fragment;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * The entering side of the zoom transition. Called from onCreateView: the target view is shown at
 * the bounds that FragmentTransitionLauncher stored, then grows into its own place on its first
 * draw. An ImageView target shows the stored image. Without stored bounds, or when the fragment
 * is recreated, the view fades in instead. The returned ExitFragmentTransition plays it backwards.
 */
public class FragmentTransition {

    static final String ARG_BOUNDS = "ARG_TRANSITION_BOUNDS";
    static final String ARG_BITMAP = "ARG_TRANSITION_BITMAP";

    private Fragment fragment;
    private int duration = 300;
    private View to;
    private Animator.AnimatorListener enterListener;

    private FragmentTransition(Fragment fragment) {
        this.fragment = fragment;
    }

    public static FragmentTransition with(Fragment fragment) {
        return new FragmentTransition(fragment);
    }

    public FragmentTransition duration(int duration) {
        this.duration = duration;
        return this;
    }

    public FragmentTransition to(View view) {
        this.to = view;
        return this;
    }

    public FragmentTransition enterListener(Animator.AnimatorListener listener) {
        this.enterListener = listener;
        return this;
    }

    public ExitFragmentTransition start(Bundle savedInstanceState) {
        Bundle args = fragment.getArguments();
        int[] bounds = null;
        if (args != null && savedInstanceState == null) {
            bounds = args.getIntArray(ARG_BOUNDS);
            Bitmap bitmap = args.getParcelable(ARG_BITMAP);
            if (bitmap != null && to instanceof ImageView) {
                ((ImageView) to).setImageBitmap(bitmap);
            }
        }
        final ExitFragmentTransition exit = new ExitFragmentTransition(to, bounds, duration);

        // The view is not laid out yet: the animation starts on its first draw, where its place
        // is known.
        to.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                to.getViewTreeObserver().removeOnPreDrawListener(this);
                Animator animator = exit.createAnimator(true);
                if (enterListener != null) {
                    animator.addListener(enterListener);
                }
                animator.start();
                return true;
            }
        });
        return exit;
    }

}
