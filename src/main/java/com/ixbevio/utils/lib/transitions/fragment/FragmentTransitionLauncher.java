package com.ixbevio.utils.lib.transitions.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The opening side of the zoom transition: it records where the source view is on screen, and the
 * image it shows, in the target fragment's arguments. The target then plays the transition with
 * FragmentTransition. prepare must run before the fragment is added.
 */
public class FragmentTransitionLauncher {

    private View from;
    private Bitmap bitmap;

    /**
     * The context is not needed to measure the view; it keeps the call shape of the callers.
     */
    public static FragmentTransitionLauncher with(Context context) {
        return new FragmentTransitionLauncher();
    }

    public FragmentTransitionLauncher from(View view) {
        this.from = view;
        return this;
    }

    public FragmentTransitionLauncher image(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public void prepare(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        // Bounds are left, top (on screen), width and height in pixels.
        int[] location = new int[2];
        from.getLocationOnScreen(location);
        args.putIntArray(FragmentTransition.ARG_BOUNDS, new int[]{location[0], location[1], from.getWidth(), from.getHeight()});
        if (bitmap != null) {
            args.putParcelable(FragmentTransition.ARG_BITMAP, bitmap);
        }
    }

}
