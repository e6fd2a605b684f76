/*
 * Plain stand-in of Answers (com.crashlytics.android.answers), which is not rebuilt here.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentName(String name) {
        return put("contentName", name);
    }

    public ContentViewEvent putContentType(String type) {
        return put("contentType", type);
    }

    public ContentViewEvent putContentId(String id) {
        return put("contentId", id);
    }
}
