package com.ixbevio.ui.activities.children.others;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.utils.ResourcesUtils;

/**
 * The terms and conditions page, opened from the sign-up terms link. It needs no extras.
 */
public class AboutUsActivity extends WebActivity {

    /* Retrieves. */
    @Override protected String getUrl() {
        return AppConfig.URLTermsAndConditions;
    }

    @Override protected String getTitleText() {
        return ResourcesUtils.getString(this, R.string.settings_terms);
    }

}
