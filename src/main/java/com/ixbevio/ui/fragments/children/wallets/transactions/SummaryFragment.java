/*
 * Lists transaction summaries, either from an array handed in through the arguments or, when none
 * was given, from WalletService. setup reads the arguments into the summaries field before the
 * base setup runs, and setupData then picks one of the two paths. On the fetch path a loader
 * covers the request, errors are logged, tracked and shown in a dialog, and a null result becomes
 * an empty list.
 */
package com.ixbevio.ui.fragments.children.wallets.transactions;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.SummaryTransactions;
import com.ixbevio.services.children.app.WalletService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.SummaryAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.DialogUtils;

public class SummaryFragment extends BaseListableFragment {

    private static final transient String ARG_SUMMARIES = "ARG_SUMMARIES";

    private SummaryTransactions[] summaries;

    public static SummaryFragment newInstance() {
        // No array is stored, so setupVariables reads null and setupData fetches from
        // WalletService instead.
        return newInstance(null);
    }

    public static SummaryFragment newInstance(SummaryTransactions[] summaries) {
        final SummaryFragment fragment = new SummaryFragment();

        final Bundle args = new Bundle();
        if (summaries != null)
            args.putSerializable(ARG_SUMMARIES, summaries);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_summary;
    }

    @Override
    protected void setup() {
        setTitle(R.string.transaction_title);

        // The arguments are read before super.setup(), so the field is already set when the base
        // setup continues.
        setupVariables();
        super.setup();
    }

    private void setupVariables() {
        summaries = (SummaryTransactions[]) getArguments().getSerializable(ARG_SUMMARIES);
    }

    @Override
    protected void setupData() {
        final FragmentActivity context = getActivity();

        final SummaryTransactions[] items = summaries;
        // A supplied array is shown at once, with no loader and no request.
        if (items != null) {
            list.setAdapter(new SummaryAdapter(context, items));
        } else {
            AppLoader.start(context);
            WalletService.shared.getSummary(new ServiceCallback<SummaryTransactions[]>() {
                @Override
                public void onResponse(final Exception error, final SummaryTransactions[] summaries) {
                    AppLoader.stop();

                    if (error != null) {
                        AppLog.e(TAG, "Error occurred when find the transaction summary", error);
                        AppTracking.error("get_summary_t_500", error);
                        // The error dialog receives the base class's ListableDataDialogCallback,
                        // and the method returns before any adapter is set.
                        DialogUtils.error(context, new ListableDataDialogCallback());
                        return;
                    }

                    // A null result with no error shows an empty list rather than failing.
                    final SummaryTransactions[] items = summaries == null ? new SummaryTransactions[0] : summaries;
                    setAdapter(new SummaryAdapter(context, items));
                }
            });
        }
    }
}
