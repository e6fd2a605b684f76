/*
 * Plain stand-in of Answers (com.crashlytics.android.answers), which is not rebuilt here: nothing is sent.
 * Each logged event is written to android.util.Log under the tag "Answers" as its name and attributes,
 * e.g. "LoginEvent{method=facebook, success=true}".
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static Answers instance;

    private Answers() {
    }

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    private void log(AnswersEvent<?> event) {
        Log.d(TAG, event.toString());
    }

    public void logSignUp(SignUpEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logPurchase(PurchaseEvent event) {
        log(event);
    }

    public void logShare(ShareEvent event) {
        log(event);
    }

    public void logInvite(InviteEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }
}
