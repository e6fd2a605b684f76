package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.SummaryTransactions;
import com.ixbevio.models.children.Tier;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.benefits.CongratulationFragment;
import com.ixbevio.utils.DateUtils;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter used to display a {@link RecyclerView} with coupons for the current user.
 *
 * @see RecyclerView
 */
public class CouponsAdapter extends BaseRecyclerAdapter<Object, RecyclerView.ViewHolder> {

    /**
     * A header row shows a SummaryTransactions date. A list row shows one of its transactions.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_LIST = 2;

    /**
     * Static, so the click lock is shared by every row and every instance of this adapter. The
     * constructor re-opens it.
     */
    private static boolean isClickable;

    /**
     * Creates a new {@link CouponsAdapter} instance.
     *
     * @param context The first visible context.
     * @param values  The summary transactions array.
     */
    public CouponsAdapter(@NonNull Context context, @NonNull SummaryTransactions[] values) {
        // The adapter holds the flattened list, not the summaries passed in.
        super(context, prepareValues(values));
        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            @LayoutRes int layout = R.layout.fragment_coupons_item_header;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layout, parent, false);
            return new HeaderViewHolder(view);
        }
        @LayoutRes int layout = R.layout.fragment_coupons_item_list;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layout, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object item = getItem(position);

        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).update(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Try to get the viewType based on its instance.
        final Object item = getItem(position);
        // Every item that is not a summary becomes a list row, and ListViewHolder casts it to
        // Transaction.
        return (item instanceof SummaryTransactions)
                ? TYPE_HEADER
                : TYPE_LIST;
    }


    ////////////////////////////
    /**** Helper Methods ****/
    ////////////////////////////

    /**
     * Converts the provided values to a unique collection that adapter can iterate.
     *
     * @param values The summary collection.
     * @return The complete collection of items and transactions that adapter can iterate.
     */
    public static Object[] prepareValues(SummaryTransactions[] values) {
        // Iterates all the data to prepare a complete array of values.
        final List<Object> list = new ArrayList<>();
        // Each summary is placed right before its own transactions. For example, summaries with 2
        // and 1 transactions give [S1, T1, T2, S2, T3], which is 5 items. A summary with no
        // transactions becomes a header alone.
        for (SummaryTransactions value : values) {
            list.add(value);
            list.addAll(Arrays.asList(value.getTransactions()));
        }

        // Converts to an array value.
        return list.toArray(new Object[list.size()]);
    }


    ////////////////////////////
    /**** ViewHolder Class ****/
    ////////////////////////////

    /**
     * Custom class that represents an element in {@link RecyclerView}.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Constructor method.
         */
        BaseViewHolder(View view) {
            super(view);
        }

        /**
         * Updates UI view with the given value.
         *
         * @param value The value used to update the UI.
         */
        public void update(Object value) {
            // Does nothing.
        }
    }


    ///////////////////////////////////
    /**** ListViewHolder Class ****/
    ///////////////////////////////////

    /**
     * Custom class that represents an element in {@link RecyclerView}.
     */
    public class ListViewHolder extends BaseViewHolder implements View.OnClickListener {

        private final TextView txtDescription;
        private final TextView txtDate;

        /**
         * Constructor method.
         */
        ListViewHolder(View view) {
            super(view);

            txtDescription = view.findViewById(R.id.txt_description);
            txtDate = view.findViewById(R.id.txt_date);

            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, txtDate, AppAppearence.FONT_NORMAL);

            view.setOnClickListener(this);
        }

        /**
         * Updates UI view with the given value.
         *
         * @param value The value used to update the UI.
         */
        public void update(Object value) {
            // Gets the current coupon instance.
            final Transaction item = (Transaction) value;

            // Get the easy access values.
            final Benefit benefit = item.getBenefit();
            final Tier tier = item.getTier();

            // Sets the current information to UI components.
            txtDescription.setText(ResourcesUtils.getString(context, R.string.benefit_coupons_description,
                    tier.getButonPrimaryText(), benefit.getTitle()));
            txtDate.setText(DateUtils.format(item.getDate(), "dd 'de' MMM"));
        }

        @Override
        public void onClick(View v) {
            // Gets the current item from the adapter.
            final Object item = getItem(getAdapterPosition());
            // Header rows and positions with no item are ignored.
            if (!isClickable || item == null || !(item instanceof Transaction)) {
                return;
            }

            // No async work follows, so the lock is released at the end of pushDetails in the same
            // call.
            isClickable = false;

            // Pushes the current class model to a details view.
            pushDetails((Transaction) item);
        }

        /**
         * Pushes the {@link Transaction} instance to its details.
         *
         * @param value The instance to iterate.
         */
        private void pushDetails(Transaction value) {
            final MainActivity activity = (MainActivity) context;

            // Starts the details fragment for the current transaction.
            Tier tier = value.getTier();
            // The transaction's code is written onto its Tier, so the fragment gets it through the
            // tier object.
            tier.setCode(value.getCode());

            activity.startFragment(CongratulationFragment.newInstance(value.getBenefit(), tier), true,
                    AppConstants.Transition.SLIDE);

            // Allow user to click again.
            isClickable = true;
        }
    }


    /////////////////////////////////////
    /**** Header ViewHolder Class ****/
    ////////////////////////////////////

    /**
     * Custom class that represents an element in {@link RecyclerView}.
     */
    public class HeaderViewHolder extends BaseViewHolder {

        private final TextView txtDate;

        /**
         * Constructor method.
         */
        HeaderViewHolder(View view) {
            super(view);

            txtDate = view.findViewById(R.id.txt_date);
            // Header dates get the blue color; list rows keep the default from AppAppearence.
            AppAppearence.apply(context, txtDate, AppAppearence.FONT_NORMAL, ResourcesUtils.getColor(context, R.color.blue));
        }

        /**
         * Updates UI view with the given value.
         *
         * @param value The value used to update the UI.
         */
        public void update(Object value) {
            // Gets the current summary instance.
            final SummaryTransactions item = (SummaryTransactions) value;

            // Sets the current information to UI components.
            txtDate.setText(DateUtils.formatShort(item.getDate()));
        }
    }
}
