/*
 * Builds the coupons list from two chained requests: first the coupons from the benefit service,
 * then the games won from the game service, appended to the same adapter. The second request
 * starts only after the first succeeds, so a failed first request shows an error dialog and stops
 * there. The empty state is decided only after both requests: if the adapter still has no items,
 * the list is hidden and an empty-transactions fragment, whose button opens the wallet screen, is
 * pushed into the empty-status frame. Each request starts and stops the loader around itself.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.SummaryTransactions;
import com.ixbevio.services.children.app.BenefitService;
import com.ixbevio.services.children.app.GameService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.CouponsGroupAdapter;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.empty.EmptyTransactionBenefitsFragment;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;

public class CouponsGroupFragment extends BaseListableFragment {

    // ----- Instance Variables -----------------------------------------------------

    private FrameLayout layEmptyStatus;


    // ----- Factory ----------------------------------------------------------------

    public static CouponsGroupFragment newInstance() {
        CouponsGroupFragment fragment = new CouponsGroupFragment();

        Bundle args = new Bundle();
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

        layEmptyStatus = layView.findViewById(R.id.frame_empty_status);
    }

    @Override
    protected void setupData() {
        final FragmentActivity context = getActivity();
        // setupGames starts its own loader after this one has been stopped in the callback.
        AppLoader.start(context);

        BenefitService.shared.getCoupons(new ServiceCallback<SummaryTransactions[]>() {

            @Override
            public void onResponse(Exception error, SummaryTransactions[] transactions) {
                AppLoader.stop();
                if (error != null) {
                    AppLog.e(TAG, "Error occurred when find the transactions", error);
                    AppTracking.error("get_coupons_500", error);
                    DialogUtils.error(
                        context,
                        new ListableDataDialogCallback()
                    );
                    return;
                }
                // A null or empty result becomes an empty array, so the adapter is still created
                // and setupGames can append to it.
                if (transactions == null || transactions.length == 0) {
                    transactions = new SummaryTransactions[]{};
                }
                // Created even with no coupons, so setupGames can check its item count and append
                // the won games.
                setAdapter(new CouponsGroupAdapter(context, transactions));
                setupGames();
            }

        });
    }

    protected void setupGames() {
        final FragmentActivity context = getActivity();
        AppLoader.start(context);

        GameService.shared.getWinned(new ServiceCallback<SummaryTransactions[]>() {

            @Override
            public void onResponse(Exception error, SummaryTransactions[] transactions) {
                AppLoader.stop();
                if (error != null) {
                    AppLog.e(TAG, "Error occurred when find the transactions", error);
                    AppTracking.error("get_winned_500", error);
                    // The error dialog appears only when nothing was loaded. Example: with 3
                    // coupons already shown, a failed game request is only logged and tracked, and
                    // the 3 coupons stay.
                    if (getAdapter().getItemCount() == 0) {
                        DialogUtils.error(
                            context,
                            new ListableDataDialogCallback()
                        );
                    }
                    return;
                }
                if (transactions == null || transactions.length == 0) {
                    // The empty state appears only when both requests returned nothing; otherwise
                    // the coupons stay on screen unchanged.
                    if (getAdapter().getItemCount() == 0) {
                        setupEmptyStatus();
                    }
                }
                else {
                    // Won games are appended after the coupons already in the adapter.
                    getAdapter().addAllItems(transactions);
                }
            }

        });
    }

    /**
     * Hides the list, shows the frame, and pushes the empty-transactions fragment under the tag
     * "empty_status"; its button goes to the wallet screen.
     */
    private void setupEmptyStatus() {
        hideTransactions();
        pushFragment(
            EmptyTransactionBenefitsFragment.newInstance(
                this,
                new EmptyStatusFragment.EmptyStatusOnClickListener() {
                    @Override
                    public void onClick(View layView) {
                        startMainFragment(R.id.nav_wallet);
                    }
                }
            ),
            R.id.frame_empty_status,
            "empty_status"
        );
    }


    // ----- Helper Methods ---------------------------------------------------------

    private void hideTransactions() {
        list.setVisibility(View.GONE);
        layEmptyStatus.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getColumnCount() {
        return ResourcesUtils.getInteger(
            getContext(),
            R.integer.benefit_transactions_column_count
        );
    }

    @Override
    protected int getLayout() {
        // This layout must contain frame_empty_status, which setupVariables looks up.
        return R.layout.fragment_coupons_group;
    }

}
