/*
 * Static helpers for views in four groups: visibility and enabled state over varargs, short fade
 * and scale animations, measurements and backgrounds, and confetti. The animation helpers all go
 * through the view's own ViewPropertyAnimator. Each one cancels that animator before starting, so
 * calls made quickly one after another never leave an old end action running. The two public
 * confetti builders share one private factory, which sets the motion. The caller then sets how
 * long to emit and starts the returned manager, and can first pass it through confettiFullScreen.
 */
package com.ixbevio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.Utils;
import com.github.jinatonic.confetti.confetto.BitmapConfetto;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.ixbevio.R;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Abstract holder of static helpers; it is never instantiated. Null views are skipped.
 */
public abstract class ViewUtils {

    /**
     * Milliseconds used by the one-argument appear, fadeIn and fadeOut overloads.
     */
    private static final long DEFAULT_ANIMATION_DURATION = 300;

    // Visibility and state --------------------------------------------------------------------

    public static void visible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    /**
     * VISIBLE when show is true, otherwise GONE.
     */
    public static void visible(boolean show, View... views) {
        // For example, visible(false, a, b) sets both views GONE, so they also give up their
        // layout space. invisible keeps that space.
        setVisibility(show ? View.VISIBLE : View.GONE, views);
    }

    public static void invisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    public static void gone(View... views) {
        setVisibility(View.GONE, views);
    }

    public static void enabled(View... views) {
        enabled(true, views);
    }

    public static void enabled(boolean enabled, View... views) {
        // An empty varargs call does nothing. Each null entry is skipped on its own, so the views
        // after it are still set.
        for (View view : views) {
            if (view != null) view.setEnabled(enabled);
        }
    }

    public static void disabled(View... views) {
        enabled(false, views);
    }

    /**
     * The loop behind visible, invisible and gone.
     */
    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(visibility);
        }
    }

    // Animations ------------------------------------------------------------------------------

    public static void appear(View view) {
        appear(view, DEFAULT_ANIMATION_DURATION);
    }

    /**
     * Shows the view growing and fading in from nothing.
     */
    public static void appear(View view, long duration) {
        if (view == null) return;
        // The documented behaviour of ViewPropertyAnimator is that a cancelled animation does not
        // run its withEndAction. Cancelling here therefore stops a fade-out in progress from
        // setting the view GONE after it has just been shown.
        view.animate().cancel();
        // Starting from zero every time makes the view grow from nothing, even when it was half
        // faded or scaled.
        view.setAlpha(0f);
        view.setScaleX(0f);
        view.setScaleY(0f);
        // The view must be VISIBLE before the animation starts, or a GONE view would animate
        // unseen.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(duration).start();
    }

    /**
     * Shrinks and fades the view out, then sets it GONE and restores its alpha and scale.
     */
    public static void disappear(final View view, long duration) {
        if (view == null) return;
        view.animate().cancel();
        view.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                // Alpha and scale are reset after hiding. Without this, a later plain visible()
                // would show a view that is still transparent and at scale 0.
                view.setAlpha(1f);
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        }).start();
    }

    public static void fadeIn(View view) {
        fadeIn(view, DEFAULT_ANIMATION_DURATION);
    }

    public static void fadeIn(View view, long duration) {
        if (view == null) return;
        view.animate().cancel();
        // Same order as appear: cancel, start at alpha 0, make visible, then animate.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).start();
    }

    public static void fadeOut(View view) {
        fadeOut(view, DEFAULT_ANIMATION_DURATION);
    }

    /**
     * Fades the view out, then sets it GONE with its alpha restored.
     */
    public static void fadeOut(final View view, long duration) {
        if (view == null) return;
        view.animate().cancel();
        // The end action runs only if the fade finishes. A fadeIn or appear that starts meanwhile
        // cancels it, and the view stays visible.
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        }).start();
    }

    /**
     * Fades in or out over duration when animated, otherwise shows (VISIBLE) or hides (GONE) at
     * once.
     */
    public static void toggleFade(View view, boolean show, boolean animated, long duration) {
        if (view == null) return;
        if (animated) {
            if (show) fadeIn(view, duration);
            else fadeOut(view, duration);
            return;
        }
        // The immediate path cancels too, so a running fade cannot end later and undo the state
        // set here. Alpha goes back to 1 in case a fade had stopped halfway.
        view.animate().cancel();
        view.setAlpha(1f);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns the view to the given absolute angle in degrees.
     */
    public static void rotate(View view, float angle, long duration) {
        if (view == null) return;
        // rotation is absolute, so calling rotate(v, 180, d) twice leaves the view at 180 degrees,
        // not 360.
        view.animate().rotation(angle).setDuration(duration).start();
    }

    /**
     * Stops any running animation and restores alpha, scale, translation, rotation and pivot.
     */
    public static void clear(View view) {
        // The view must not be null; this method does not check for it.
        view.animate().cancel();
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
        // The pivot returns to the centre of the measured size, for example (100, 50) for a view
        // measured at 200 by 100. Before the view is measured this is (0, 0). This also undoes the
        // top-left pivot that ExitFragmentTransition sets.
        view.setPivotX(view.getMeasuredWidth() / 2f);
        view.setPivotY(view.getMeasuredHeight() / 2f);
        // The view keeps the same animator across animate() calls, so an interpolator or start
        // delay set by an earlier chain would carry over to later ones.
        view.animate().setInterpolator(null).setStartDelay(0);
    }

    // Metrics and backgrounds -----------------------------------------------------------------

    /**
     * The view's centre in screen coordinates, as {x, y}.
     */
    public static int[] getCenter(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // getLocationOnScreen gives the top-left corner, and half the size is added to it. For
        // example, a 200 by 80 view at (40, 100) gives {140, 140}.
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    /**
     * Density-independent pixels to pixels.
     */
    public static float px(Context context, float dp) {
        // For example, px(context, 6) on a screen with density 2.0 returns 12.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void setBackground(Context context, View view, int drawableRes) {
        view.setBackground(ContextCompat.getDrawable(context, drawableRes));
    }

    public static void setBackgroundColor(Context context, View view, int colorRes) {
        // colorRes must be a colour resource id. A colour value that has already been resolved
        // would be looked up as an id and fail.
        view.setBackgroundColor(ContextCompat.getColor(context, colorRes));
    }

    // Action bar ------------------------------------------------------------------------------

    public static void showActionBar(ActionBar actionBar, Toolbar toolbar) {
        // The action bar may be null, for example in an activity without one. A null toolbar is
        // skipped by visible.
        if (actionBar != null) actionBar.show();
        visible(toolbar);
    }

    public static void hideActionBar(ActionBar actionBar, Toolbar toolbar) {
        if (actionBar != null) actionBar.hide();
        gone(toolbar);
    }

    // Confetti --------------------------------------------------------------------------------

    /**
     * Coloured confetti raining from the top of the container. Null without a container. The
     * caller sets the emission duration and starts it.
     */
    public static ConfettiManager confettiNormal(Context context, ViewGroup container) {
        if (context == null || container == null) {
            return null;
        }
        // Each piece gets one of these five colours, picked at random by the shared generator.
        int[] colors = {
                ContextCompat.getColor(context, R.color.red),
                ContextCompat.getColor(context, R.color.yellow),
                ContextCompat.getColor(context, R.color.blue),
                ContextCompat.getColor(context, R.color.green),
                ContextCompat.getColor(context, R.color.orange)
        };
        // The library draws the coloured pieces at 6 dp.
        List<Bitmap> bitmaps = Utils.generateConfettiBitmaps(colors, (int) px(context, 6));
        return confetti(context, container, bitmaps);
    }

    /**
     * Like confettiNormal, but the pieces are hearts, for donations.
     */
    public static ConfettiManager confettiDonation(Context context, ViewGroup container) {
        if (context == null || container == null) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_heard_fill);
        if (drawable == null) {
            // If the heart drawable cannot be loaded, the coloured confetti is used instead.
            return confettiNormal(context, container);
        }
        int size = (int) px(context, 16);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, size, size);
        // The drawable is drawn once into a 16 dp square bitmap. That one bitmap is shared by
        // every piece.
        drawable.draw(new Canvas(bitmap));
        return confetti(context, container, Collections.singletonList(bitmap));
    }

    /**
     * Keeps the pieces alive until they leave the screen rather than the container. Null gives
     * null.
     */
    public static ConfettiManager confettiFullScreen(ConfettiManager manager) {
        if (manager == null) {
            return null;
        }
        // The bound is a rectangle from (0, 0) to DeviceUtils' width and height, so it is no
        // longer limited to the container.
        return manager.setBound(new Rect(0, 0, DeviceUtils.getWidth(), DeviceUtils.getHeight()));
    }

    private static ConfettiManager confetti(Context context, ViewGroup container, final List<Bitmap> bitmaps) {
        // Before layout the container's width is 0. Falling back keeps the source line from having
        // zero length.
        int width = container.getWidth() > 0 ? container.getWidth() : DeviceUtils.getWidth();
        ConfettoGenerator generator = new ConfettoGenerator() {
            @Override
            public Confetto generateConfetto(Random random) {
                // Each piece takes a random bitmap from the list. With a one-item list, as in
                // confettiDonation, every piece is the same.
                return new BitmapConfetto(bitmaps.get(random.nextInt(bitmaps.size())));
            }
        };
        // A horizontal line along the top edge of the container, so pieces start at points spread
        // across it.
        ConfettiSource source = new ConfettiSource(0, 0, width, 0);
        // Each pair is a mean and a deviation. Sideways speed is 0 ± 60 dp per second, falling
        // speed is 150 ± 50 dp per second (100 to 200), spin is 180 ± 180 degrees per second, and
        // 40 pieces appear per second. Touch is turned off so taps reach the views underneath.
        return new ConfettiManager(context, generator, source, container)
                .setVelocityX(0, px(context, 60))
                .setVelocityY(px(context, 150), px(context, 50))
                .setRotationalVelocity(180, 180)
                .setEmissionRate(40)
                .setTouchEnabled(false);
    }
}
