/*
 * Boots the splash activity under Robolectric after a one-time setup, then checks that the app's
 * own Application class and the shared campaign service exist, that the splash starts the tutorial
 * activity, and that it finishes itself.
 */
package com.ixbevio;

import android.content.Intent;

import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.ui.activities.children.app.SplashActivity;
import com.ixbevio.ui.activities.children.app.TutorialActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void bootShowsTheTutorialOnFirstRun() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.ixbevio.app.Application);
        assertNotNull(CampaignService.shared);
        // setup() takes the activity through create, start and resume, so anything the splash does
        // at launch has already run before the checks below.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
