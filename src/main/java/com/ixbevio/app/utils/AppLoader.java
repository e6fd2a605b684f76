/*
 * Shows and hides one app-wide blocking loading dialog whose content is a looping Lottie
 * animation. The static dialog reference is the shared state: start() does nothing while it is
 * set, and stop() dismisses it and clears it. Calls must therefore be paired, and a second start()
 * before stop() has no effect.
 */
package com.ixbevio.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.ixbevio.R;
import com.ixbevio.utils.ResourcesUtils;

public abstract class AppLoader {

    private static final String TAG = "AppLoader";
    private static ProgressDialog nativeProgressDialog;

    public static void start(Context context) {
        if (nativeProgressDialog != null) {
            return;
        }

        // The content and window background are applied after show(), once the dialog's window
        // exists. setCancelable(false) means back presses do not close it; stop() does.
        try {
            nativeProgressDialog = new ProgressDialog(context);
            nativeProgressDialog.setCancelable(false);
            nativeProgressDialog.show();
            nativeProgressDialog.getWindow()
                .setBackgroundDrawable(AppAppearence.EmptyDrawable);
            nativeProgressDialog.setContentView(
                createLoader(context)
            );
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when show app loader", e);
        }

    }

    public static void stop() {
        if (nativeProgressDialog == null) {
            return;
        }

        try {
            // Dismissed, not only hidden, so its window is released.
            nativeProgressDialog.dismiss();
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when find the benefits", e);
        } finally {
            // The reference is cleared even when dismiss throws, so the next start builds a new
            // dialog.
            nativeProgressDialog = null;
        }

    }

    /**
     * Builds a wrap-content RelativeLayout holding a square animation view whose side is the m10
     * dimension, centered in the layout and scaled to fit. The animation is loaded from the
     * animations/loading.json asset and loops as soon as it is attached.
     */
    private static View createLoader(Context context) {
        RelativeLayout viewGroup = new RelativeLayout(context);
        LottieAnimationView lottieAnimationView = new LottieAnimationView(context);

        int size = ResourcesUtils.getDimensionSize(context, R.dimen.m10);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);

        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        viewGroup.setBackground(AppAppearence.EmptyDrawable);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        lottieAnimationView.setLayoutParams(layoutParams);
        lottieAnimationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lottieAnimationView.setBackground(AppAppearence.EmptyDrawable);
        lottieAnimationView.loop(true);
        lottieAnimationView.setAnimation("animations/loading.json");
        lottieAnimationView.playAnimation();

        viewGroup.addView(lottieAnimationView);

        return viewGroup;
    }
}
