/*
 * Posts a help contact request through the base service's signed POST. The body pairs the caller's
 * attributes with a minimal user object that carries only the session user's name. The server
 * reply is dropped, and only the error is passed on, so a null error is the caller's sign of
 * success.
 */
package com.ixbevio.services.children.app;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.services.parents.app.BaseAuthorizeService;
import com.ixbevio.services.parents.app.ServiceCallback;

import java.util.HashMap;
import java.util.Map;

public class HelpService extends BaseAuthorizeService {
    public static HelpService shared;

    public HelpService(Context context) {
        super(context);
    }

    /**
     * Sends a help contact request with the given attributes.
     */
    public void send(Attribute[] attributes, final ServiceCallback<Void> callback) {
        Map<String, Object> dataBody = new HashMap<>();
        String base = null;
        Class<Void> responseType = Void.class;
        final String url = "/v1.0/help/contact";

        // Create basic user (name only).
        JsonObject userJson = new JsonObject();
        // A session user must exist here, because getName() is called on it before any request is
        // built.
        userJson.addProperty("name", AppSession.getUser().getName());

        dataBody.put("user", userJson);
        dataBody.put("attributes", attributes);

        signedPost(url, base, responseType, dataBody, new ServiceCallback<Void>() {
            @Override
            public void onResponse(Exception error, Void model) {
                // The model is replaced with null, so callers learn nothing from the response
                // body.
                callback.onResponse(error, null);
            }
        });
    }
}
