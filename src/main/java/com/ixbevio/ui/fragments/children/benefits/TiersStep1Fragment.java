/*
 * First step of choosing a benefit tier: shows only the benefit's active tiers in a grid through
 * BenefitTiersStep1Adapter. The active tiers are picked once in newInstance and passed as an
 * argument, so the list reflects the benefit as it was when the fragment was created. setup reads
 * the arguments before calling the base setup.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.os.Bundle;

import com.ixbevio.R;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Tier;
import com.ixbevio.ui.adapters.children.BenefitTiersStep1Adapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.ResourcesUtils;

public class TiersStep1Fragment extends BaseListableFragment {

    private final static transient String ARG_BENEFIT = "ARG_BENEFIT";
    private final static transient String ARG_TIERS = "ARG_TIERS";

    private Benefit benefit;
    private Tier[] tiers;

    public static TiersStep1Fragment newInstance(Benefit benefit) {
        TiersStep1Fragment fragment = new TiersStep1Fragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BENEFIT, benefit);
        // Unlike TiersFragment, which passes getTiers, only getActiveTiers is stored here.
        args.putSerializable(ARG_TIERS, benefit.getActiveTiers());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setup() {
        setTitle(R.string.nav_benefits);
        setupVariables();
        super.setup();
    }

    private void setupVariables() {
        benefit = (Benefit) getArguments().getSerializable(ARG_BENEFIT);
        tiers = (Tier[]) getArguments().getSerializable(ARG_TIERS);
    }

    @Override
    protected void setupData() {
        setAdapter(new BenefitTiersStep1Adapter(getContext(), benefit, tiers));
    }

    @Override
    protected int getColumnCount() {
        // Uses the same column count resource as the other tier screens, so their grids match.
        return ResourcesUtils.getInteger(getContext(), R.integer.tiers_column_count);
    }

}
