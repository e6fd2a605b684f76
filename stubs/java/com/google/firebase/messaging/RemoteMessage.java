/*
 * Plain stand-in of Firebase Cloud Messaging (com.google.firebase.messaging), which is not rebuilt here.
 * A message made from the extras of the intent that delivers it: "gcm.notification.title" and
 * "gcm.notification.body" make its notification (none when both are missing); every other String extra whose
 * key does not start with "google." or "gcm." is its data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static final String NOTIFICATION_TITLE = "gcm.notification.title";
    public static final String NOTIFICATION_BODY = "gcm.notification.body";

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras != null ? extras : new Bundle();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        String title = bundle.getString(NOTIFICATION_TITLE);
        String body = bundle.getString(NOTIFICATION_BODY);
        notification = title != null || body != null ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
