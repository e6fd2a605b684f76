/*
 * Plain stand-in of Crashlytics (com.crashlytics.android), which is not rebuilt here: nothing is sent.
 * The user keys, log lines and exceptions are written to android.util.Log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "userIdentifier=" + identifier);
    }

    public static void setUserEmail(String email) {
        Log.d(TAG, "userEmail=" + email);
    }

    public static void setUserName(String name) {
        Log.d(TAG, "userName=" + name);
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "exception", throwable);
    }

    @Override
    public String toString() {
        return "Crashlytics";
    }
}
