/*
 * Base for the per-type transaction lists: it shows the transactions in a list, or swaps in an
 * empty-status fragment when there are none. newInstanceByType maps a transaction type to a
 * subclass, and each subclass factory calls one of the two newInstance builders, which store the
 * transactions, date, type and either a listener or a goBack flag in the arguments. setupVariables
 * reads these back into fields. setup sets the title from the type, then branches on the
 * transactions array: setupData fills a TransactionAdapter, while setupEmptyStatus hides the list
 * and pushes the fragment from the subclass's createEmptyStatus.
 */
package com.ixbevio.ui.fragments.children.wallets.transactions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixbevio.R;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.ui.adapters.children.TransactionAdapter;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.TransactionUtils;

import java.util.Date;

public abstract class TransactionsFragment extends BaseListableFragment {

    protected static final transient String ARG_TRANSACTIONS = "ARG_TRANSACTIONS";
    protected static final transient String ARG_DATE_TRANSACTIONS = "ARG_DATE_TRANSACTIONS";
    protected static final transient String ARG_TYPE_TRANSACTIONS = "ARG_TYPE_TRANSACTIONS";
    protected static final transient String ARG_GO_BACK = "ARG_GO_BACK";
    protected static final transient String ARG_EMPTY_STATUS_CALLBACK = "ARG_EMPTY_STATUS_CALLBACK";

    /**
     * Container for the empty-status fragment; it is made visible only when there are no
     * transactions.
     */
    protected FrameLayout layEmptyStatus;

    protected Transaction[] transactions;
    protected Date date;
    protected Transaction.Type type;
    protected boolean goBack;
    /**
     * Optional listener from the arguments; when it is null, each subclass fills it with its own
     * default in createEmptyStatus.
     */
    protected transient EmptyStatusFragment.EmptyStatusOnClickListener callback;

    public static TransactionsFragment newInstanceByType(Transaction.Type type, Transaction[] transactions, Date date) {
        return newInstanceByType(type, transactions, date, null);
    }

    /**
     * COUPONS shares the benefits screen, and any other type falls back to campaigns. The subclass
     * factories record their own type, so a COUPONS request is stored as BENEFITS. Java's switch
     * throws NullPointerException on a null type.
     */
    public static TransactionsFragment newInstanceByType(Transaction.Type type, Transaction[] transactions, Date date, EmptyStatusFragment.EmptyStatusOnClickListener callback) {
        TransactionsFragment fragment;
        switch (type) {
            case BENEFITS:
            case COUPONS:
                fragment = BenefitsTransactionsFragment.newInstance(transactions, date, callback);
                break;
            case CAMPAIGNS:
                fragment = CampaignsTransactionsFragment.newInstance(transactions, date, callback);
                break;
            case FRIENDS:
                fragment = FriendsTransactionsFragment.newInstance(transactions, date, callback);
                break;
            case DONATIONS:
                fragment = DonationsTransactionsFragment.newInstance(transactions, date, callback);
                break;
            default:
                fragment = CampaignsTransactionsFragment.newInstance(transactions, date, callback);
                break;
        }

        return fragment;
    }

    /**
     * The two builders differ only in the extra they store: this one the listener, the other the
     * goBack flag, so a fragment carries at most one of them.
     */
    protected static <F extends TransactionsFragment> F newInstance(F fragment, Transaction[] transactions, Date date, Transaction.Type type, EmptyStatusFragment.EmptyStatusOnClickListener callback) {
        final Bundle args = new Bundle();
        args.putSerializable(ARG_TRANSACTIONS, transactions);
        args.putSerializable(ARG_DATE_TRANSACTIONS, date);
        args.putSerializable(ARG_TYPE_TRANSACTIONS, type);
        if (callback != null)
            args.putSerializable(ARG_EMPTY_STATUS_CALLBACK, callback);
        fragment.setArguments(args);

        return fragment;
    }

    protected static <F extends TransactionsFragment> F newInstance(F fragment, Transaction[] transactions, Date date, Transaction.Type type, boolean goBack) {
        final Bundle args = new Bundle();
        args.putSerializable(ARG_TRANSACTIONS, transactions);
        args.putSerializable(ARG_DATE_TRANSACTIONS, date);
        args.putSerializable(ARG_TYPE_TRANSACTIONS, type);
        // false is never written; setupVariables defaults the missing key to false, which gives
        // the same result.
        if (goBack)
            args.putSerializable(ARG_GO_BACK, goBack);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_transactions;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        layEmptyStatus = view.findViewById(R.id.frame_empty_status);

        return view;
    }

    @Override
    protected void setup() {
        super.setup();

        setupTitle();

        // A null array and a zero-length array both take the empty-status path: three transactions
        // go to setupData, while zero push the empty fragment.
        if (transactions != null && transactions.length != 0)
            setupData();
        else
            setupEmptyStatus();
    }

    private void setupTitle() {
        setTitle(TransactionUtils.getTitleByType(getContext(), type));
    }

    @Override
    protected void setupVariables(final View view) {
        super.setupVariables(view);

        transactions = (Transaction[]) getArguments().getSerializable(ARG_TRANSACTIONS);
        date = (Date) getArguments().getSerializable(ARG_DATE_TRANSACTIONS);
        type = (Transaction.Type) getArguments().getSerializable(ARG_TYPE_TRANSACTIONS);
        goBack = getArguments().getBoolean(ARG_GO_BACK, false);
        // Null when the listener factory got null or the goBack factory was used.
        callback = (EmptyStatusFragment.EmptyStatusOnClickListener) getArguments().getSerializable(ARG_EMPTY_STATUS_CALLBACK);
    }

    @Override
    protected void setupData() {
        // Guards direct calls; setup only gets here with a non-empty array.
        if (transactions == null)
            transactions = new Transaction[0];

        setAdapter(new TransactionAdapter(getContext(), transactions, date, type));
    }

    protected void setupEmptyStatus() {
        hideTransactions();

        // The list is hidden first, then the subclass's fragment is placed in frame_empty_status
        // under the tag "empty_status".
        pushFragment(createEmptyStatus(), R.id.frame_empty_status, "empty_status");
    }

    private void hideTransactions() {
        list.setVisibility(View.GONE);
        layEmptyStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Each subclass returns its own empty-status fragment and, when no listener was passed, first
     * sets callback to its default.
     */
    protected abstract EmptyStatusFragment createEmptyStatus();
}
