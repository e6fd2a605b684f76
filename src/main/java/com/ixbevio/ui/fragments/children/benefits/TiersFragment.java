/*
 * Lists every tier of a benefit in a grid, under a title that highlights the current wallet
 * balance. newInstance stores the benefit and its tiers as arguments. setup builds the title and
 * reads both values back before the base setup runs, and setupData gives them to
 * BenefitTiersAdapter.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.content.Context;
import android.os.Bundle;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Tier;
import com.ixbevio.ui.adapters.children.BenefitTiersAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;

public class TiersFragment extends BaseListableFragment {

    private final static transient String ARG_BENEFIT = "ARG_BENEFIT";
    private final static transient String ARG_TIERS = "ARG_TIERS";

    private Benefit benefit;
    private Tier[] tiers;

    public static TiersFragment newInstance(Benefit benefit) {
        TiersFragment fragment = new TiersFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BENEFIT, benefit);
        // The tiers are stored apart from the benefit, taken from getTiers when the fragment is
        // created.
        args.putSerializable(ARG_TIERS, benefit.getTiers());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setup() {
        setupTitle();
        setupVariables();
        super.setup();
    }

    private void setupTitle() {
        try {
            // Any exception while reading the wallet, formatting the balance or building the title
            // is caught and logged, which leaves the title unset instead of crashing setup.
            String formatted = NumberUtils.formatBalance(AppSession.getWallet().getBalance());
            Context context = getContext();
            // The formatted balance goes into the string resource with a leading space, and the
            // same balance text is then highlighted inside the finished title.
            String title = ResourcesUtils.getString(context, R.string.benefit_title, " " + formatted);
            setTitle(AppAppearence.highlightWords(title, formatted));
        } catch (Exception ex) {
            AppLog.e(TAG, "Set title not found.", ex);
        }
    }

    private void setupVariables() {
        benefit = (Benefit) getArguments().getSerializable(ARG_BENEFIT);
        tiers = (Tier[]) getArguments().getSerializable(ARG_TIERS);
    }

    @Override
    protected void setupData() {
        setAdapter(new BenefitTiersAdapter(getContext(), benefit, tiers));
    }

    @Override
    protected int getColumnCount() {
        return ResourcesUtils.getInteger(getContext(), R.integer.tiers_column_count);
    }

}
