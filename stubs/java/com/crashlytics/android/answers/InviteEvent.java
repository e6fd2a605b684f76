/*
 * Plain stand-in of Answers (com.crashlytics.android.answers), which is not rebuilt here.
 */
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {

    public InviteEvent putMethod(String method) {
        return put("method", method);
    }
}
