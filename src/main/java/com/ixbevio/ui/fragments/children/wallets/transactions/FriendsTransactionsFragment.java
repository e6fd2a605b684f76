/*
 * Shows the transactions from friends on top of TransactionsFragment, adding only the empty state.
 * The factories store the transactions, the date and the FRIENDS type as arguments. When the list
 * is empty, the empty-status button pops back if goBack is set, and otherwise only shows a fixed
 * toast without navigating anywhere.
 */
package com.ixbevio.ui.fragments.children.wallets.transactions;

import android.view.View;

import com.ixbevio.models.children.Transaction;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.empty.EmptyTransactionFriendsFragment;
import com.ixbevio.utils.DialogUtils;

import java.util.Date;

public class FriendsTransactionsFragment extends TransactionsFragment {

    public static FriendsTransactionsFragment newInstance(Transaction[] transactions, Date date) {
        return newInstance(transactions, date, null);
    }

    public static FriendsTransactionsFragment newInstance(Transaction[] transactions, Date date, boolean goBack) {
        return newInstance(new FriendsTransactionsFragment(), transactions, date, Transaction.Type.FRIENDS, goBack);
    }

    public static FriendsTransactionsFragment newInstance(Transaction[] transactions, Date date, EmptyStatusFragment.EmptyStatusOnClickListener callback) {
        return newInstance(new FriendsTransactionsFragment(), transactions, date, Transaction.Type.FRIENDS, callback);
    }

    @Override
    protected EmptyStatusFragment createEmptyStatus() {
        if (callback == null)
            callback = new FriendsEmptyStatusOnClickListener();
        return EmptyTransactionFriendsFragment.newInstance(this, callback);
    }

    /**
     * A non-static inner class, so it reads goBack from the enclosing fragment at click time, not
     * when the listener is created.
     */
    private final class FriendsEmptyStatusOnClickListener implements EmptyStatusFragment.EmptyStatusOnClickListener {
        @Override
        public void onClick(final View view) {
            if (goBack)
                popFragment();
            else
                DialogUtils.toast(getContext(), "GRACIAS POR INVITAR A TUS AMIGOS A IXBEVIO!");
        }
    }
}
