/*
 * Checks SplashActivity's routing and the tutorial. A signed-out launch goes to RegisterActivity
 * once the tutorial is marked seen. A signed-in launch with the START action passes its fragment
 * extras on to MainActivity, which must show a WebFragment with the given URL. The tutorial tests
 * page through its four ViewPager pages and finish from the last one, and check that a second
 * tutorial instance gets page fragments of its own.
 */
package com.ixbevio;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixbevio.app.utils.AppSession;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.activities.children.app.SplashActivity;
import com.ixbevio.ui.activities.children.app.TutorialActivity;
import com.ixbevio.ui.activities.children.register.RegisterActivity;
import com.ixbevio.ui.fragments.children.commons.WebFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run: the launch routes (StartTest has the first one, to the tutorial) and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Sets api.url before any activity boots, because signUp and MainActivity talk to the server.
     */
    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void launchSendsASignedOutUserToRegisterAndASignedInOneToMainWithTheExtras() throws Exception {
        // With the tutorial marked seen, sign-in is the only thing left for splash to decide here.
        AppSession.putBoolean(AppSession.Key.TutorialViewed, Boolean.TRUE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(RegisterActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        Harness.signUp("Ana", "ana@example.com");
        // The START action with these extras asks for a WebFragment titled News, opened on the
        // given URL.
        Intent launch = new Intent("com.ixbevio.action.START")
                .putExtra("EXTRA_SHOW_FRAGMENT_CLASS", WebFragment.class.getName())
                .putExtra("EXTRA_TITLE_FOR_WEB", "News")
                .putExtra("EXTRA_URL_FOR_WEB", "https://rewards-app.example/news");
        splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The looper runs so MainActivity's fragment transaction commits before the frame is read.
        ShadowLooper.idleMainLooper();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(shown instanceof WebFragment);
        // The URL extra must reach the fragment as its ARG_URL argument.
        assertEquals("https://rewards-app.example/news", shown.getArguments().getString("ARG_URL"));
    }

    @Test
    public void theTutorialsLastPageMarksItSeenAndOpensRegistration() {
        // A fresh session has not seen the tutorial, so splash starts TutorialActivity, which is
        // built from that intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // visible() attaches the window so the pager and button are laid out and clickable.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(splash).getNextStartedActivity()).setup().visible().get();
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Page 0 is shown at start, so the loop moves through pages 1 to 3, running the looper so
        // each page attaches.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
        }
        // performClick returns true only when a click listener is set, so this also checks that
        // the last page's button is wired.
        assertTrue(tutorial.findViewById(R.id.btn_submit).performClick());
        assertTrue(AppSession.isViewedTutorial());
        assertEquals(RegisterActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // The tutorial must finish itself, so Back does not return to it after registration.
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void theTutorialOpenedAgainShowsItsOwnPages() {
        // The first instance is left alive, so the second must not reuse page fragments bound to
        // the first one's pager.
        Robolectric.buildActivity(TutorialActivity.class).setup().visible();
        TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class).setup().visible().get();
        ViewPager pager = again.findViewById(R.id.viewPager);
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
            // The check needs getItem to return the fragment already in use, and it requires that
            // fragment's view to sit in this activity's pager.
            assertTrue(shown.isAdded() && shown.getView() != null && shown.getView().getParent() == pager);
        }
    }
}
