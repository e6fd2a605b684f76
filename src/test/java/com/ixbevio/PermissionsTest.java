/*
 * Checks the permission screen reached from the main drawer. After sign-up, the intent
 * SplashActivity starts is used to build MainActivity, and tapping the help item must start
 * PermissionsActivity while permissions are missing. Submitting that screen asks for storage,
 * location and phone permissions in one request with code 1001. The lockscreen setting stays off
 * until the result reports every one of them granted. At that point the screen starts
 * MainActivity, finishes, and the setting is on.
 */
package com.ixbevio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;

import com.ixbevio.app.utils.AppSession;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.activities.children.app.PermissionsActivity;
import com.ixbevio.ui.activities.children.app.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void aScreenChangeAsksForTheMissingPermissionsAndGrantingThemTurnsTheLockscreenOn() throws Exception {
        Harness.signUp("Ana", "ana@example.com");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity is built from the intent the splash started, so it begins as the app would
        // launch it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Runs the tasks posted to the main looper during setup, so the drawer is ready before its
        // menu is used.
        ShadowLooper.idleMainLooper();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // performIdentifierAction fires the drawer item as a tap would, without having to open the
        // drawer first.
        drawer.getMenu().performIdentifierAction(R.id.nav_help, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        // isShown is true only when the view and all its parents are visible, so each row shown
        // stands for a group of permissions still to be asked for.
        assertTrue(permissions.findViewById(R.id.per_phone).isShown());
        assertTrue(permissions.findViewById(R.id.per_location).isShown());
        assertTrue(permissions.findViewById(R.id.per_storage).isShown());
        permissions.findViewById(R.id.btn_submit).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        // Both sides are compared as sets. Request order does not matter, but a missing, extra or
        // duplicated-away permission fails the test.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)),
                new HashSet<>(Arrays.asList(request.requestedPermissions)));
        // Asking alone must not turn the lockscreen on; only the granted result does.
        assertFalse(AppSession.getBoolean(AppSession.Key.SettingLockscreenEnabled));

        // Granting in the shadow application first makes any later check of the permission state
        // agree with the result delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The result is delivered by hand with every entry PERMISSION_GRANTED, because nothing
        // answers the request in this environment.
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertEquals(MainActivity.class.getName(), shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
        assertTrue(permissions.isFinishing());
        assertTrue(AppSession.getBoolean(AppSession.Key.SettingLockscreenEnabled));
    }
}
