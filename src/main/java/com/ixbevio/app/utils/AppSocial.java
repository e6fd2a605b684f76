/*
 * Fetches the current Facebook user's profile with an asynchronous Graph me request and turns the
 * JSON reply into a User for a ServiceCallback. The listener receives (null, user) on success, or
 * (exception, null) when the response carries an error or building the user fails. A field that is
 * missing or unreadable only becomes null.
 */
package com.ixbevio.app.utils;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.ixbevio.models.children.User;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.utils.AttributeUtils;

import org.json.JSONObject;

public abstract class AppSocial {
    public static void getUserFacebook(AccessToken accessToken, ServiceCallback<User> callback) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new SocialGraphJSONObjectCallback(callback));
        Bundle parameters = new Bundle();
        // Limits the reply to these fields; picture.type(large) asks for the large picture, which
        // getPicture reads.
        parameters.putString("fields", "name,email,gender,birthday,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private final static class SocialGraphJSONObjectCallback implements GraphRequest.GraphJSONObjectCallback {
        private static final transient String TAG = "AppSocial$SocialGraphJSONObjectCallback";
        private ServiceCallback<User> listener;

        public SocialGraphJSONObjectCallback(ServiceCallback<User> listener) {
            this.listener = listener;
        }

        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {
            // A failed request, such as no network or an expired token, goes to the listener as its
            // error. A missing field does not throw, because each getter catches its own failure.
            try {
                if (response != null && response.getError() != null) {
                    // Throwing here sends the Graph error into the catch, which reports it to the
                    // listener as (e, null).
                    throw response.getError().getException();
                }
                User user = new User();
                user.setName(getValue(object, "name"));
                user.setEmail(getValue(object, "email"));
                user.setGender(getValue(object, "gender"));
                user.setBirthday(getValue(object, "birthday"));
                user.setAvatar(getPicture(object));
                AttributeUtils.normalizeUserAttributes(user.getAttributes());
                listener.onResponse(null, user);
            } catch (Exception e) {
                AppLog.e(TAG, "Error on get graph me facebook", e);
                listener.onResponse(e, null);
            }
        }

        /**
         * Returns null when the field is absent, and any read failure is logged and also gives
         * null, so one bad field never fails the whole user.
         */
        private String getValue(JSONObject object, String field) throws Exception {
            try {
                return object.has(field) ? object.getString(field) : null;
            } catch (Exception e) {
                AppLog.e(TAG, "Error on get graph me facebook, field " + field, e);
            }
            return null;
        }

        private String getPicture(JSONObject object) throws Exception {
            try {
                JSONObject picture = object.has("picture") ? object.getJSONObject("picture") : null;
                // Accepts both {picture:{data:{url}}} and {picture:{url}}: when there is no data
                // key, url is looked up on the picture object itself.
                JSONObject data = picture != null ? (picture.has("data") ? picture.getJSONObject("data") : picture) : null;
                return (data != null) ? getValue(data, "url") : null;
            } catch (Exception e) {
                AppLog.e(TAG, "Error on get graph me facebook, field picture", e);
            }
            return null;
        }
    }
}
