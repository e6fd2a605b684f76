/*
 * Plain stand-in of Firebase Analytics (com.google.firebase.analytics), which is not rebuilt here.
 * Only the members the app calls. Nothing is sent: the user id, user properties and events are written to
 * android.util.Log under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        Log.d(TAG, "userId=" + id);
    }

    public void setUserProperty(String name, String value) {
        Log.d(TAG, "userProperty " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event ").append(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.d(TAG, text.toString());
    }
}
