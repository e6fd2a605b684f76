/*
 * Drives the app's two Firebase services under Robolectric and checks what each leaves behind.
 * Each service is built with the intent action Firebase delivers and run with startCommand. The
 * first test follows a push message into a posted notification whose content intent must resolve
 * to SplashActivity. The second follows a device token from the instance-ID service into
 * AppSession and then to the Harness API after sign-up, and then a renewed token sent through the
 * messaging service. The Harness API is set up once for the class before any test runs.
 */
package com.ixbevio;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.android.notifications.FirebaseInstanceIDService;
import com.ixbevio.services.children.android.notifications.FirebaseMessagingService;
import com.ixbevio.ui.activities.children.app.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Firebase's two services, started as Firebase starts them: a push message, and a new device token. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void aPushMessageBecomesANotificationWhoseTapOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The title and body travel as gcm.notification extras, and startCommand hands this intent
        // to the service's onStartCommand as a delivered message would.
        Robolectric.buildService(FirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "Coins").putExtra("gcm.notification.body", "A new campaign is waiting"))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the id under which the shadow manager recorded the notification the service
        // posted.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("A new campaign is waiting", shadowOf(notification).getContentText().toString());
        // The channel id must be set and must also be registered with the manager, so the
        // notification does not point at a channel that was never created.
        assertNotNull(notification.getChannelId());
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));

        // Sending the PendingIntent stands for the user's tap, and the started activity is read
        // back from the application's shadow because no activity is running.
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.ixbevio.action.START", tap.getAction());
        // Resolving through the package manager checks that the tap's action really reaches
        // SplashActivity as the installed app would see it.
        ResolveInfo opens = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(SplashActivity.class.getName(), opens.activityInfo.name);
    }

    @Test
    public void aNewTokenIsKeptUntilRegisterAndSentForASignedInUser() throws Exception {
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The token must already be in AppSession before any user exists, and signing up
        // afterwards must carry that same token to the server.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, AppSession.getString(AppSession.Key.DeviceToken));
        User user = Harness.signUp("Ana", "ana@example.com");
        assertEquals(token, Harness.api().deviceToken(user.getId()));

        // The renewed token arrives as a "token" extra on the NEW_TOKEN action. The test waits
        // until AppSession holds it before checking the server copy and the stored user's device.
        Robolectric.buildService(FirebaseMessagingService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "token-renewed")).create().startCommand(0, 1);
        Harness.await(() -> "token-renewed".equals(AppSession.getString(AppSession.Key.DeviceToken)));
        assertEquals("token-renewed", Harness.api().deviceToken(user.getId()));
        assertEquals("token-renewed", AppSession.getUser().getDevice().getToken());
    }
}
