/*
 * Checks install attribution in two ways. PlayStoreApplication registers a Play Store package and
 * binds its install referrer service to a Stub with fixed answers, all before super.onCreate, so
 * the app finds them when it starts. The first test then waits for those answers to reach the API
 * server and for the session flag to be set. The second test sends the INSTALL_REFERRER broadcast
 * to a signed-out app, then checks the stored gift id and that the next sign-up carries the
 * referrer.
 */
package com.ixbevio;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.google.gson.JsonObject;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.User;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Install attribution: the Play Store's install referrer at first start, and the INSTALL_REFERRER broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstallReferrerTest.PlayStoreApplication.class)
public class InstallReferrerTest {

    /**
     * Sets api.url before the application's onCreate, so the referrer it reports at start goes to
     * this server.
     */
    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void theAppSendsThePlayStoresInstallReferrerOnce() throws Exception {
        // The test triggers nothing: starting the application for the test already asks for the
        // referrer, so the test only waits for it to arrive.
        Harness.await(() -> sent() != null);
        JsonObject sent = sent();
        // These are the Stub's timestamps, which shows the app passes click and install-begin
        // times through unchanged.
        assertEquals(1500000000L, sent.get("referrerClickTimestampSeconds").getAsLong());
        assertEquals(1500000100L, sent.get("installBeginTimestampSeconds").getAsLong());
        assertTrue(AppSession.getBoolean(AppSession.Key.UserInstallReferrer));
        // Exactly one service connection was unbound, so the app releases the referrer service
        // after its single read.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void theBroadcastReferrerGoesWithRegisterAndTheGiftIsKept() throws Exception {
        User friend = Harness.signUp("Eva", "eva@referrers.example");
        // The invited user's own phone: signed out, and the Play Store's broadcast for the install.
        AppSession.removeAll();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage("com.ixbevio")
                .putExtra("referrer", String.valueOf(friend.getId())).putExtra("id_gift", "7"));
        ShadowLooper.idleMainLooper();
        // The gift id is kept as the string it arrived as.
        assertEquals("7", AppSession.getString(AppSession.Key.GiftReferrer));
        User invited = Harness.signUp("Fen", "fen@referrers.example");
        // Fen registers while the broadcast's referrer is stored, so the server records Eva as
        // Fen's referrer.
        assertEquals(friend.getId(), invited.getReferrer());
    }

    /** The install referrer the stand-in received from this test's Play Store, or null. */
    private static JsonObject sent() {
        ApiServer api = Harness.api();
        // The list is read under the server object's lock, because incoming requests add to it
        // from other threads.
        synchronized (api) {
            for (JsonObject received : api.installReferrers) {
                JsonObject body = received.getAsJsonObject("referrer");
                // Entries are matched by the Stub's installReferrer value, so referrers sent by
                // other test classes on the same server are skipped.
                if ("utm_source=friends".equals(body.get("installReferrer").getAsString())) return body;
            }
        }
        // Returning null keeps Harness.await polling.
        return null;
    }

    /** The app on a device with the Play Store: its package, its install referrer service, and that service's answer. */
    public static class PlayStoreApplication extends com.ixbevio.app.Application {
        @Override
        public void onCreate() {
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            store.versionCode = 80837300;
            store.applicationInfo = new ApplicationInfo();
            store.applicationInfo.packageName = store.packageName;
            ServiceInfo service = new ServiceInfo();
            service.packageName = store.packageName;
            service.name = "com.google.android.finsky.externalreferrer.GetInstallReferrerService";
            service.applicationInfo = store.applicationInfo;
            store.services = new ServiceInfo[] {service};
            // Installing the package lets the app's lookup of the Play Store succeed.
            shadowOf(getPackageManager()).installPackage(store);
            ComponentName component = new ComponentName(store.packageName, service.name);
            // A bindService call with this action and component is handed the Stub below as its
            // binder.
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(component), component,
                    new IGetInstallReferrerService.Stub() {
                        @Override
                        public Bundle getInstallReferrer(Bundle request) {
                            Bundle details = new Bundle();
                            details.putString("install_referrer", "utm_source=friends");
                            details.putLong("referrer_click_timestamp_seconds", 1500000000L);
                            details.putLong("install_begin_timestamp_seconds", 1500000100L);
                            return details;
                        }
                    });
            // super.onCreate runs last, so the package and binding exist before the app's own
            // start code looks for them.
            super.onCreate();
        }
    }
}
