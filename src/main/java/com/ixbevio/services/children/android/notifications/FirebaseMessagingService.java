/*
 * Handles Firebase messaging callbacks. New tokens go through the same send-or-store logic as
 * FirebaseInstanceIDService, and each message with a notification payload is shown as a local
 * notification that opens the START action. Data-only messages produce nothing. Every notification
 * uses id 0, so a new message replaces the one still shown.
 */
package com.ixbevio.services.children.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Device;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    public static final String TAG = "FirebaseMessagingService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLog.d(TAG, "Refreshed token.");
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the notification body is used; the title and any data payload are ignored.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Sends the token when a user is in session and UserService exists, then stores the server's
     * copy on the user and under DeviceToken. An error or a null response leaves the stored token
     * as it was; otherwise the token is stored directly.
     */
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
            AppSession.putString(AppSession.Key.DeviceToken, token);
        }
    }

    private void sendNotification(String messageBody) {
        // Implicit action intent; with FLAG_ONE_SHOT the PendingIntent can be fired only once, and
        // CLEAR_TOP asks for an existing instance of the target activity to be reused.
        Intent intent = new Intent("com.ixbevio.action.START");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The single-argument builder has no channel; the channel id is added below only on
        // Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.ic_logo_ixbevio)
            .setContentTitle("Ixbevio")
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Android O and later drop a notification without a channel from an app that targets 26 or
        // later (the manifest targets 28), so the message gets a channel there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("Ixbevio", "Ixbevio", NotificationManager.IMPORTANCE_DEFAULT));
            notificationBuilder.setChannelId("Ixbevio");
        }

        // The fixed id 0 makes each message replace the previous notification, and setAutoCancel
        // removes it when tapped.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
