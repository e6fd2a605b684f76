/*
 * Shows transactions grouped under dated summaries. The summaries are flattened so that each
 * SummaryTransactions header, showing its date and the total amount of its transactions, is
 * followed by one row per transaction with a type icon, title and amount. Tapping a transaction
 * finds its summary with getSummary, shows a loader, and asks WalletService for every transaction
 * of that type on that date, then opens a TransactionsFragment. On failure it logs and tracks the
 * error and shows an error dialog whose submit retries the same request. A static flag blocks taps
 * from the tap until success or until the dialog is dismissed.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.SummaryTransactions;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.services.children.app.WalletService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.TransactionsFragment;
import com.ixbevio.utils.DateUtils;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.TransactionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SummaryAdapter extends BaseRecyclerAdapter<Object, RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_LIST = 2;

    /**
     * Static and protected, so it is shared by all instances and subclasses; the constructor
     * resets it to true.
     */
    protected static boolean isClickable;
    /**
     * Kept next to the flattened values so getSummary can map a flat position back to its group.
     */
    protected SummaryTransactions[] summaries;

    public SummaryAdapter(@NonNull Context context, @NonNull SummaryTransactions[] summaries) {
        super(context, prepareValues(summaries));
        this.summaries = summaries;
        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_transactions_item_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_transactions_item_list, parent, false);
            return new ListViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).update(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // SummaryTransactions = Header, Transaction = List
        return (getItem(position) instanceof SummaryTransactions) ? TYPE_HEADER : TYPE_LIST;
    }

    /**
     * x is the flat index of the current group's header, and the group covers x through x plus its
     * transaction count. Example: groups with 2 and 3 transactions cover 0 to 2 and 3 to 6, so
     * position 4 returns the second group. A position past the last group returns null.
     */
    public SummaryTransactions getSummary(int position) {
        int x = 0;
        for (SummaryTransactions summary : summaries) {
            if (position >= x && position <= x + summary.getTransactions().length) {
                return summary;
            }

            x += summary.getTransactions().length + 1;
        }

        return null;
    }

    /**
     * The abstract update makes each row holder bind its own item type.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void update (Object item);
    }

    public class HeaderViewHolder extends BaseViewHolder {
        protected final TextView txtDate;
        protected final TextView txtAmount;

        HeaderViewHolder(View itemView) {
            super(itemView);

            txtDate = itemView.findViewById(R.id.txt_date);
            txtAmount = itemView.findViewById(R.id.txt_amount);

            AppAppearence.apply(context, txtDate, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, txtAmount, 2);
        }

        @Override
        protected void update(Object item) {
            SummaryTransactions summary = (SummaryTransactions) item;
            txtDate.setText(DateUtils.formatShort(summary.getDate()));
            // The header total is computed from all transactions of the group.
            txtAmount.setText(TransactionUtils.getAmount(summary.getTransactions()));
        }
    }

    public class ListViewHolder extends BaseViewHolder implements View.OnClickListener {
        protected final ImageView imgType;
        protected final TextView txtDescription;
        protected final TextView txtAmount;

        ListViewHolder(View itemView) {
            super(itemView);

            imgType = itemView.findViewById(R.id.img_type);
            txtDescription = itemView.findViewById(R.id.txt_description);
            txtAmount = itemView.findViewById(R.id.txt_amount);

            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, txtAmount, 3);

            itemView.setOnClickListener(this);
        }

        @Override
        protected void update(Object item) {
            Transaction transaction = (Transaction) item;

            imgType.setImageDrawable(TransactionUtils.getImageTypeByType(context, transaction.getType()));
            txtDescription.setText(TransactionUtils.getTitleByType(context, transaction.getType()));
            txtAmount.setText(TransactionUtils.getAmount(transaction));
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            Object item = getItem(position);

            // Header taps are ignored by the instanceof check, and the flag stays false until the
            // request finishes successfully or the error dialog is dismissed.
            if (isClickable && item != null && item instanceof Transaction) {
                isClickable = false;
                pushDetails((Transaction) item, getSummary(position));
            }
        }

        protected void pushDetails(final Transaction transaction, final SummaryTransactions summary) {
            final MainActivity activity = (MainActivity) context;
            final Transaction.Type type = transaction.getType();
            // Falls back to the current date when getSummary found no group for the position.
            final Date date = (summary != null) ? summary.getDate() : new Date();

            AppLoader.start(activity);
            WalletService.shared.getAllByType(type, date, new ServiceCallback<Transaction[]>() {
                @Override
                public void onResponse(Exception e, Transaction[] transactions) {
                    AppLoader.stop();

                    // On error the flag is left false; HistoryDialogCallback's onDismissDialog
                    // re-enables taps.
                    if (e != null) {
                        AppLog.e(TAG, "Error occurred when find the transactions.", e);
                        // The tracking event name includes the transaction type's string form.
                        AppTracking.error("get_" + type + "_t_500", e);
                        DialogUtils.error(activity, new HistoryDialogCallback(transaction, summary));
                    } else {
                        activity.startFragment(TransactionsFragment.newInstanceByType(type, transactions, date), true, AppConstants.Transition.SLIDE);
                        isClickable = true;
                    }
                }
            });
        }

        /**
         * Holds the transaction and summary from the failed attempt so that submitting the dialog
         * repeats the same request.
         */
        protected final class HistoryDialogCallback extends DialogFragment.DialogCallback {
            private final transient Transaction transaction;
            private final transient SummaryTransactions summary;

            public HistoryDialogCallback(Transaction transaction, SummaryTransactions summary) {
                super(((MainActivity) context).getSupportFragmentManager());

                this.transaction = transaction;
                this.summary = summary;
            }

            @Override
            public void onSubmitTapped() {
                // The retry is asynchronous, so the dismissal that follows re-enables taps while
                // the retried request is still pending.
                pushDetails(transaction, summary);
                onDismissDialog();
            }

            @Override
            public void onDismissDialog() {
                super.onDismissDialog();
                isClickable = true;
            }
        }
    }

    /**
     * Example: group A with t1 and t2 and group B with t3 give [A, t1, t2, B, t3]; this layout is
     * what getSummary's range walk assumes.
     */
    public static Object[] prepareValues(SummaryTransactions[] groups) {
        List<Object> values = new ArrayList<>();

        for (SummaryTransactions group : groups) {
            values.add(group);
            values.addAll(Arrays.asList(group.getTransactions()));
        }

        return values.toArray(new Object[values.size()]);
    }
}
