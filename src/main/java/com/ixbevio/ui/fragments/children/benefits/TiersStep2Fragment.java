/*
 * Shows a single chosen tier of a benefit in a grid through BenefitTiersStep2Adapter, under a
 * congratulation title that names the benefit. The benefit and tier are passed as arguments by
 * newInstance and read back at the start of setup.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.content.Context;
import android.os.Bundle;

import com.ixbevio.R;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Tier;
import com.ixbevio.ui.adapters.children.BenefitTiersStep2Adapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.ResourcesUtils;

public class TiersStep2Fragment extends BaseListableFragment {

    private final static transient String ARG_BENEFIT = "ARG_BENEFIT";
    private final static transient String ARG_TIER = "ARG_TIER";

    private Benefit benefit;
    private Tier tier;

    public static TiersStep2Fragment newInstance(Benefit benefit, Tier tier) {
        TiersStep2Fragment fragment = new TiersStep2Fragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BENEFIT, benefit);
        args.putSerializable(ARG_TIER, tier);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setup() {
        // Must run before the title is built, because benefit stays null until the arguments are
        // read.
        setupVariables();
        Context context = getContext();
        // The benefit's title is formatted into the congratulation string resource.
        String title = ResourcesUtils.getString(context, R.string.benefit_congratulation_title, benefit.getTitle());
        setTitle(title);
        super.setup();
    }

    private void setupVariables() {
        benefit = (Benefit) getArguments().getSerializable(ARG_BENEFIT);
        tier = (Tier) getArguments().getSerializable(ARG_TIER);
    }

    @Override
    protected void setupData() {
        // The adapter gets the one chosen tier, not a tier array as in the first step.
        setAdapter(new BenefitTiersStep2Adapter(getContext(), benefit, tier));
    }

    @Override
    protected int getColumnCount() {
        return ResourcesUtils.getInteger(getContext(), R.integer.tiers_column_count);
    }

}
