/*
 * Shows one day's transactions in a RecyclerView by wrapping the given array and date into a
 * single SummaryTransactions section and handing it to SummaryAdapter. The adapter then builds one
 * of two holder kinds. The header holder tints the date and amount text with a color chosen from
 * the transaction type stored by the constructor. The list holder replaces the description with
 * type-specific text and, when pushed, opens a TransactionFragment for the tapped item.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.models.children.SummaryTransactions;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.fragments.children.wallets.transactions.TransactionFragment;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.TransactionUtils;

import java.util.Date;

public class TransactionAdapter extends SummaryAdapter {
    /**
     * Assigned only after the super constructor returns. Holders read it when they are created, to
     * pick the header color.
     */
    private Transaction.Type type;

    public TransactionAdapter(@NonNull Context context, @NonNull Transaction[] values, Date date, Transaction.Type type) {
        super(context, prepareValues(values, date));
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 1 is the section header
        if (viewType == TYPE_HEADER) {
            return new TransactionHeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.fragment_transactions_item_header, parent, false));
        }

        return new TransactionListViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.fragment_transactions_item_list, parent, false));
    }

    /**
     * Static because it runs inside the super(...) argument, before any instance state exists. It
     * always yields a one-element array, so the adapter has exactly one section even when the
     * transaction array is empty.
     */
    private static SummaryTransactions[] prepareValues(Transaction[] transactions, Date date) {
        SummaryTransactions summary = new SummaryTransactions();
        summary.setDate(date);
        summary.setTransactions(transactions);

        return new SummaryTransactions[]{summary};
    }

    public class TransactionHeaderViewHolder extends SummaryAdapter.HeaderViewHolder {
        TransactionHeaderViewHolder(View itemView) {
            super(itemView);

            RelativeLayout headerLayout = itemView.findViewById(R.id.header_layout);
            // The color is resolved once, when the holder is created, so a recycled header keeps
            // the color of the type at that time.
            int color = TransactionUtils.getColorByType(context, type);

            headerLayout.setBackgroundColor(ResourcesUtils.getColor(context, R.color.transparent));

            AppAppearence.apply(TransactionAdapter.this.context, txtDate, AppAppearence.FONT_NORMAL,
                    color);
            AppAppearence.apply(TransactionAdapter.this.context, txtAmount, 3,
                    color);
        }
    }

    public class TransactionListViewHolder extends SummaryAdapter.ListViewHolder {
        TransactionListViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void update(Object item) {
            // The superclass fills the shared fields first; the description set below then
            // overwrites whatever text super.update put there.
            super.update(item);

            // The cast assumes every non-header row item is a Transaction.
            Transaction transaction = (Transaction) item;
            txtDescription.setText(TransactionUtils.getDescriptionByType(context, transaction));
        }

        @Override
        protected void pushDetails(Transaction item, SummaryTransactions currentSection) {
            ((MainActivity) context).startFragment(TransactionFragment.newInstance(item),
                    true, AppConstants.Transition.SLIDE);

            // Sets the inherited isClickable flag back to true once the detail fragment has been
            // started.
            isClickable = true;
        }
    }
}
