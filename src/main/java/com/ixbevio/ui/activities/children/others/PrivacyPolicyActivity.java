package com.ixbevio.ui.activities.children.others;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.utils.ResourcesUtils;

/**
 * The privacy policy page, opened from the sign-up privacy link. It needs no extras.
 */
public class PrivacyPolicyActivity extends WebActivity {

    /* Retrieves. */
    @Override protected String getUrl() {
        return AppConfig.URLPrivacyPolicy;
    }

    @Override protected String getTitleText() {
        return ResourcesUtils.getString(this, R.string.help_privacy);
    }

}
