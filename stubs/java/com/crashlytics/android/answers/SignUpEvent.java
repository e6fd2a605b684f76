/*
 * Plain stand-in of Answers (com.crashlytics.android.answers), which is not rebuilt here.
 */
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putMethod(String method) {
        return put("method", method);
    }

    public SignUpEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
