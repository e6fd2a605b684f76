/*
 * Benefit list fed from BenefitDetails passed in the arguments instead of fetched. setup reads the
 * array before the inherited setup runs. setupData keeps each active benefit once, in first-seen
 * order, and hands them to a BenefitsAdapter with no games.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.BenefitDetails;
import com.ixbevio.models.children.Game;
import com.ixbevio.ui.adapters.children.BenefitsAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class BenefitsFilteredFragment extends BenefitsFragment {

    private static final String ARG_DETAILS = "ARG_DETAILS";

    private BenefitDetails[] details;

    public BenefitsFilteredFragment() {
    }

    public static BenefitsFilteredFragment newInstance(BenefitDetails[] details) {
        BenefitsFilteredFragment fragment = new BenefitsFilteredFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_DETAILS, details);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setup() {
        Bundle args = getArguments();

        // Null when the arguments lack the key, which setupData treats as an error.
        details = (BenefitDetails[]) args.getSerializable(ARG_DETAILS);

        super.setup();
    }

    @Override
    protected void setupData() {
        FragmentActivity context = getActivity();

        // A missing array is handled like a failed load: it is logged, tracked as get_benefits_500
        // and shown in an error dialog.
        if (details == null) {
            AppLog.e(TAG, "Error occurred when find the benefits filtered");

            AppTracking.error("get_benefits_500");

            DialogUtils.error(context, new BaseListableFragment.ListableDataDialogCallback());
            return;
        }

        List<Benefit> benefits = new ArrayList<>();

        // The loader spans only the local loop below; no request is made.
        AppLoader.start(context);

        Benefit benefit;

        for (int index = 0, total = details.length; index < total; index++) {
            benefit = details[index].getBenefit();

            // contains compares with Benefit.equals, so two details pointing at equal active
            // benefits yield one entry; inactive benefits are skipped.
            if (benefit.isActive() && !benefits.contains(benefit)) {
                benefits.add(benefit);
            }
        }

        AppLoader.stop();

        // An empty Game array is passed because this list holds benefits only.
        setAdapter(new BenefitsAdapter(context, benefits.toArray(new Benefit[benefits.size()]), new Game[0]));
    }
}
