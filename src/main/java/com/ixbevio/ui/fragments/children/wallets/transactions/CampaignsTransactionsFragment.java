/*
 * Shows a wallet's campaign transactions on top of TransactionsFragment, adding only the empty
 * state. The factories store the transactions, the date and the CAMPAIGNS type as arguments;
 * TransactionsFragment.newInstanceByType also falls back to this class for types it does not
 * match. When the list is empty, the empty-status button pops back or opens R.id.nav_settings.
 */
package com.ixbevio.ui.fragments.children.wallets.transactions;

import android.view.View;

import com.ixbevio.R;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.empty.EmptyTransactionCampaignsFragment;

import java.util.Date;

public class CampaignsTransactionsFragment extends TransactionsFragment {

    public static CampaignsTransactionsFragment newInstance(Transaction[] transactions, Date date) {
        return newInstance(transactions, date, null);
    }

    public static CampaignsTransactionsFragment newInstance(Transaction[] transactions, Date date, boolean goBack) {
        return newInstance(new CampaignsTransactionsFragment(), transactions, date, Transaction.Type.CAMPAIGNS, goBack);
    }

    public static CampaignsTransactionsFragment newInstance(Transaction[] transactions, Date date, EmptyStatusFragment.EmptyStatusOnClickListener callback) {
        return newInstance(new CampaignsTransactionsFragment(), transactions, date, Transaction.Type.CAMPAIGNS, callback);
    }

    @Override
    protected EmptyStatusFragment createEmptyStatus() {
        // A caller's listener takes precedence; the default is only built when none came through
        // the arguments.
        if (callback == null)
            callback = new CampaignsEmptyStatusOnClickListener();
        return EmptyTransactionCampaignsFragment.newInstance(this, callback);
    }

    private final class CampaignsEmptyStatusOnClickListener implements EmptyStatusFragment.EmptyStatusOnClickListener {
        @Override
        public void onClick(final View view) {
            if (goBack)
                popFragment();
            else
                startMainFragment(R.id.nav_settings);
        }
    }
}
