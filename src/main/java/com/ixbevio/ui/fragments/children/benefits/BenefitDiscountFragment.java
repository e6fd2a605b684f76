/*
 * Builds a WebFragment for one benefit tier, passing the tier's description as the title and its
 * code and URL under WebFragment's argument keys. When the SettingLockscreenDemoUmecoins session
 * flag is set, the literal "AR$" in the title is replaced with NumberUtils.currencySymbol().
 * BenefitFormFragment.getTierDescription makes the same swap.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.os.Bundle;

import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Tier;
import com.ixbevio.ui.fragments.children.commons.WebFragment;
import com.ixbevio.utils.NumberUtils;

public class BenefitDiscountFragment extends WebFragment {

    /*
     * Factory
     */

    public static BenefitDiscountFragment newInstance(Benefit benefit, Tier tier) {
        BenefitDiscountFragment fragment = new BenefitDiscountFragment();

        String title   = tier.getDescription();
        Bundle bundle  = new Bundle();

        // Defaults to false when the flag was never stored, leaving the title unchanged.
        if (AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoUmecoins, false)) {
            title = title.replace("AR$", NumberUtils.currencySymbol());
        }

        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_CODE, tier.getCode());
        bundle.putString(ARG_URL, tier.getUrl());

        fragment.setArguments(bundle);

        return fragment;
    }
}
