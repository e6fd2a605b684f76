/*
 * Floating action button that animates its own appearance and disappearance, as MaterialSheetFab's
 * AnimatedFab interface requires. show first animates a translation to the requested offset, then
 * scales the button up from zero if it was not visible. hide scales it down around its current
 * pivot plus translation. Both use the same 200 ms duration and a resource interpolator loaded
 * fresh on each call. Visibility is set at the end of either call, so repeating a call in the same
 * state only updates translation or visibility and plays no scale.
 */
package com.ixbevio.ui.widget;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

import com.gordonwong.materialsheetfab.AnimatedFab;
import com.ixbevio.R;

/**
 * A FloatingActionButton that scales in and out when shown or hidden, for use with MaterialSheetFab.
 */

public class FABView extends FloatingActionButton implements AnimatedFab {

    private static final int FAB_ANIM_DURATION = 200;

    public FABView(Context context) {
        super(context);
    }

    public FABView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FABView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void show() {
        // Passing zero offsets also animates any earlier translation back to the origin.
        show(0, 0);
    }

    @Override
    public void show(float translationX, float translationY) {
        setTranslation(translationX, translationY);
        if (getVisibility() != VISIBLE) {
            Animation anim;
            float px = getPivotX() + translationX;
            float py = getPivotY() + translationY;
            // If either shifted pivot coordinate is exactly 0, the view's centre is used instead.
            // For example, pivot (0,0) with translation (0,0) scales from the middle rather than
            // the top-left corner.
            if (px != 0 && py != 0) {
                anim = new ScaleAnimation(0, 1, 0, 1, px, py);
            } else {
                anim = new ScaleAnimation(0, 1, 0, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            }
            anim.setDuration(FAB_ANIM_DURATION);
            anim.setInterpolator(getInterpolator());
            startAnimation(anim);
        }
        // This is set after the animation starts, so the button is visible for the whole scale-up.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        if (getVisibility() == VISIBLE) {
            float px = getPivotX() + getTranslationX();
            float py = getPivotY() + getTranslationY();
            Animation anim = new ScaleAnimation(1, 0, 1, 0, px, py);
            anim.setDuration(FAB_ANIM_DURATION);
            anim.setInterpolator(getInterpolator());
            startAnimation(anim);
        }
        // INVISIBLE rather than GONE keeps the button's space in the parent layout.
        setVisibility(View.INVISIBLE);
    }

    private void setTranslation(float x, float y) {
        // A property animator moves the button, separate from the view Animation used for scaling.
        animate().setInterpolator(getInterpolator()).setDuration(FAB_ANIM_DURATION)
                .translationX(x).translationY(y);
    }

    private Interpolator getInterpolator() {
        // A new Interpolator instance is created on every call.
        return AnimationUtils.loadInterpolator(getContext(), R.interpolator.msf_interpolator);
    }
}
