/*
 * Shows a fixed array of coupon transaction summaries passed in through the arguments, with no
 * network request. newInstance stores the array as a serializable, and setupData casts it back and
 * hands it straight to a coupons adapter. The title, the column count and the layout come from
 * resources.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ixbevio.R;
import com.ixbevio.models.children.SummaryTransactions;
import com.ixbevio.ui.adapters.children.CouponsAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.ResourcesUtils;

public class CouponsFragment extends BaseListableFragment {

    // ----- Constants --------------------------------------------------------------

    private static final String ARG_SUMMARIES = "ARG_SUMMARIES";


    // ----- Instance Variables -----------------------------------------------------

    private FrameLayout layEmptyStatus;


    // ----- Factory ----------------------------------------------------------------

    public static CouponsFragment newInstance(SummaryTransactions[] summaries) {
        CouponsFragment fragment = new CouponsFragment();

        Bundle args = new Bundle();
        // Arrays are serializable, so the whole summary array travels in the argument bundle.
        args.putSerializable(ARG_SUMMARIES, summaries);
        fragment.setArguments(args);

        return fragment;
    }


    // ----- Setup ------------------------------------------------------------------

    @Override
    protected void setup() {
        setTitle(R.string.nav_coupons);
        super.setup();
    }

    @Override
    protected void setupVariables(View layView) {
        super.setupVariables(layView);

        // Looked up in the layout returned by getLayout.
        layEmptyStatus = layView.findViewById(R.id.frame_empty_status);
    }

    @Override
    protected void setupData() {
        Bundle args = getArguments();
        // The cast matches the type stored in newInstance; if the array is null, it is passed on
        // unchanged.
        setAdapter(new CouponsAdapter(
            getContext(),
            (SummaryTransactions[]) args.getSerializable(ARG_SUMMARIES)
        ));
    }


    // ----- Helper Methods ---------------------------------------------------------

    @Override
    protected int getColumnCount() {
        return ResourcesUtils.getInteger(
            getContext(),
            R.integer.benefit_transactions_column_count
        );
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_coupons;
    }

}
