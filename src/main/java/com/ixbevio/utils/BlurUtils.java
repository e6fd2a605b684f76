package com.ixbevio.utils;

import android.content.Context;

/**
 * Holds the application context for blurring. Nothing blurs yet.
 */
public abstract class BlurUtils {

    private static Context context;

    public static void init(Context context) {
        BlurUtils.context = context.getApplicationContext();
    }
}
