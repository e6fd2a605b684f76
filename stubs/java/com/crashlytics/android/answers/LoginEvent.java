/*
 * Plain stand-in of Answers (com.crashlytics.android.answers), which is not rebuilt here.
 */
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String method) {
        return put("method", method);
    }

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
