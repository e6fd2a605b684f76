/*
 * Runs Runnables either on the main thread, through one shared Handler bound to the main Looper,
 * or on a background thread through a throwaway AsyncTask.
 */
package com.ixbevio.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

@SuppressWarnings({"UnusedDeclaration", "deprecation"})
public abstract class AsyncUtils {

    //region - Fields

    private final static Handler handler = new Handler(Looper.getMainLooper());

    //endregion

    //region - Methods

    public static void delay(Runnable runnable) {
        handler.post(runnable);
    }

    public static void delay(long delayInMillis, Runnable runnable) {
        handler.postDelayed(runnable, delayInMillis);
    }

    // Runs the runnable off the main thread; execute() queues it on AsyncTask's shared serial
    // executor, so a long task delays later ones.
    public static void delayInBackground(final Runnable runnable) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        }.execute();
    }

    //endregion

}
