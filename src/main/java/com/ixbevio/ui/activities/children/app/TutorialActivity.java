/*
 * Hosts TutorialFragment in the R.id.container view of the tutorial layout.
 */
package com.ixbevio.ui.activities.children.app;

import android.os.Bundle;

import com.ixbevio.R;
import com.ixbevio.ui.activities.parents.BaseActivity;
import com.ixbevio.ui.fragments.children.app.TutorialFragment;

public class TutorialActivity extends BaseActivity {

    /* BaseActivity life cycle. */
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and replacing it again would reset it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new TutorialFragment()).commit();
        }
    }

}
