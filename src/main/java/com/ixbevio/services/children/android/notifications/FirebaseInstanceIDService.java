/*
 * Reacts to a refreshed Firebase instance token by sending it to the backend when a user is in
 * session and UserService is ready, and otherwise storing it locally under DeviceToken. On
 * success, the token echoed by the server is written into the session user's device and into
 * DeviceToken. On an error or an empty response nothing is stored, so the previous value stays.
 */
package com.ixbevio.services.children.android.notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Device;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {
        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppLog.d(TAG, "Refreshed token.");
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(final String token) {
        final User user = AppSession.getUser();
        if (user != null && UserService.shared != null) {
            UserService.shared.updateToken(token, new ServiceCallback<Device>() {
                @Override
                public void onResponse(Exception error, Device response) {
                    if (error != null || response == null) {
                        return;
                    }
                    user.getDevice().setToken(response.getToken());
                    AppSession.setUser(user);
                    AppSession.putString(AppSession.Key.DeviceToken, response.getToken());
                }
            });
        } else {
            // With no session user or no UserService, no request is made and the raw token is kept
            // locally.
            AppSession.putString(AppSession.Key.DeviceToken, token);
        }
    }
}
