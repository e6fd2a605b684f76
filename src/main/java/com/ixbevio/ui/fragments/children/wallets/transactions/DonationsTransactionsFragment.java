/*
 * Shows a wallet's donation transactions on top of TransactionsFragment, adding only the empty
 * state. The factories store the transactions, the date and the DONATIONS type as arguments. When
 * the list is empty, createEmptyStatus builds an empty-status fragment whose button pops back or
 * opens R.id.nav_causes.
 */
package com.ixbevio.ui.fragments.children.wallets.transactions;

import android.view.View;

import com.ixbevio.R;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.empty.EmptyTransactionDonationsFragment;

import java.util.Date;

public class DonationsTransactionsFragment extends TransactionsFragment {

    public static DonationsTransactionsFragment newInstance(Transaction[] transactions, Date date) {
        return newInstance(transactions, date, null);
    }

    public static DonationsTransactionsFragment newInstance(Transaction[] transactions, Date date, boolean goBack) {
        // goBack is only written to the arguments when true; a false value is simply absent and is
        // read back as false.
        return newInstance(new DonationsTransactionsFragment(), transactions, date, Transaction.Type.DONATIONS, goBack);
    }

    public static DonationsTransactionsFragment newInstance(Transaction[] transactions, Date date, EmptyStatusFragment.EmptyStatusOnClickListener callback) {
        return newInstance(new DonationsTransactionsFragment(), transactions, date, Transaction.Type.DONATIONS, callback);
    }

    @Override
    protected EmptyStatusFragment createEmptyStatus() {
        if (callback == null)
            callback = new DonationsEmptyStatusOnClickListener();
        return EmptyTransactionDonationsFragment.newInstance(this, callback);
    }

    private final class DonationsEmptyStatusOnClickListener implements EmptyStatusFragment.EmptyStatusOnClickListener {
        @Override
        public void onClick(final View view) {
            if (goBack)
                popFragment();
            else
                startMainFragment(R.id.nav_causes);
        }
    }
}
