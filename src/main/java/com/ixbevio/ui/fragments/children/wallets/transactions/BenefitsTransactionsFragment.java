/*
 * Shows a wallet's benefit transactions, reusing all the list logic of TransactionsFragment and
 * adding only the empty state. The factories store the transactions, the date and the BENEFITS
 * type in the fragment arguments. When the list is empty, createEmptyStatus builds an empty-status
 * fragment whose button either pops back or opens the benefits section.
 */
package com.ixbevio.ui.fragments.children.wallets.transactions;

import android.view.View;

import com.ixbevio.R;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.empty.EmptyTransactionBenefitsFragment;

import java.util.Date;

public class BenefitsTransactionsFragment extends TransactionsFragment {

    public static BenefitsTransactionsFragment newInstance(Transaction[] transactions, Date date) {
        // Passing null picks the listener overload, since null cannot be a boolean, so neither a
        // callback nor a go-back flag is stored.
        return newInstance(transactions, date, null);
    }

    public static BenefitsTransactionsFragment newInstance(Transaction[] transactions, Date date, boolean goBack) {
        return newInstance(new BenefitsTransactionsFragment(), transactions, date, Transaction.Type.BENEFITS, goBack);
    }

    public static BenefitsTransactionsFragment newInstance(Transaction[] transactions, Date date, EmptyStatusFragment.EmptyStatusOnClickListener callback) {
        return newInstance(new BenefitsTransactionsFragment(), transactions, date, Transaction.Type.BENEFITS, callback);
    }

    @Override
    protected EmptyStatusFragment createEmptyStatus() {
        // A listener given by the caller wins; otherwise the default is created here and kept in
        // the field.
        if (callback == null)
            callback = new BenefitsEmptyStatusOnClickListener();
        return EmptyTransactionBenefitsFragment.newInstance(this, callback);
    }

    private final class BenefitsEmptyStatusOnClickListener implements EmptyStatusFragment.EmptyStatusOnClickListener {
        @Override
        public void onClick(final View view) {
            if (goBack)
                popFragment();
            else
                startMainFragment(R.id.nav_benefits);
        }
    }
}
