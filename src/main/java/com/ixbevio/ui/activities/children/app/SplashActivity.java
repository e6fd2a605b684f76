/*
 * Routes each app launch. It counts a session, reports it to tracking, and hands the launch intent
 * to Firebase Dynamic Links, with AppDeeplink.shared as both success and failure listener. It then
 * pushes the tutorial if it has not been viewed, otherwise registration if nobody is logged in,
 * otherwise MainActivity.
 */
package com.ixbevio.ui.activities.children.app;

import android.os.Bundle;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.ixbevio.app.utils.AppDeeplink;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.ui.activities.children.register.RegisterActivity;
import com.ixbevio.ui.activities.parents.BaseActivity;

public class SplashActivity extends BaseActivity {

    /* BaseActivity life cycle. */
    @Override protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        AppSession.incrementSessionCounter();
        AppTracking.session();
        // Passing the activity scopes both listeners to it, so they are removed when it stops.
        FirebaseDynamicLinks.getInstance().getDynamicLink(this.getIntent()).addOnSuccessListener(this, AppDeeplink.shared).addOnFailureListener(this, AppDeeplink.shared);
        if(!AppSession.isViewedTutorial()) { this.pushActivity(TutorialActivity.class); return; }
        if(!AppSession.isLoggedIn()) { this.pushActivity(RegisterActivity.class); return; }
        this.pushActivity(MainActivity.class, true);
    }

}
