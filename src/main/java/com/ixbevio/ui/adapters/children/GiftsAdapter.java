/*
 * Flattens an array of SummaryGifts into one list in which each summary is followed by its own
 * gifts, then shows each summary as a date header and each gift as a tappable title row in a
 * RecyclerView. getItemViewType picks the row kind from the item's runtime class,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder passes the item
 * to that holder's update. Tapping a gift row opens a GiftFragment for it through the hosting
 * MainActivity. A static flag, shared by every GiftsAdapter instance, blocks taps while a push is
 * in progress.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.models.children.Gift;
import com.ixbevio.models.children.SummaryGifts;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.gifts.GiftFragment;
import com.ixbevio.utils.DateUtils;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GiftsAdapter extends BaseRecyclerAdapter<Object, RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_LIST = 2;
    /**
     * Static, so it is shared by every GiftsAdapter instance; the constructor sets it to true, so
     * creating a new adapter re-enables taps for all of them.
     */
    private static boolean isClickable;

    public GiftsAdapter(@NonNull Context context, @NonNull SummaryGifts[] summaries) {
        super(context, prepareValues(summaries));
        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Any view type other than TYPE_HEADER gets the list layout, which matches getItemViewType
        // returning only the two constants.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_gifts_item_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.fragment_gifts_item_list, parent, false);
            return new ListViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Both holders created above extend BaseViewHolder, so each bound row reaches its own
        // update override.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).update(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // SummaryGifts = Header, Gift = List
        return (getItem(position) instanceof SummaryGifts) ? TYPE_HEADER : TYPE_LIST;
    }

    /**
     * Its no-op update lets onBindViewHolder call update without knowing which row kind it holds.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void update (Object item) { }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        private final TextView txtDate;

        HeaderViewHolder(View itemView) {
            super(itemView);

            txtDate = itemView.findViewById(R.id.txt_date);
            AppAppearence.apply(context, txtDate, AppAppearence.FONT_NORMAL, ResourcesUtils.getColor(context, R.color.red));
        }

        @Override
        public void update(Object item) {
            // The cast holds because getItemViewType gives TYPE_HEADER only to SummaryGifts items,
            // and only those get this holder.
            SummaryGifts summary = (SummaryGifts) item;
            txtDate.setText(DateUtils.formatShort(summary.getDate()));
        }
    }

    public class ListViewHolder extends BaseViewHolder implements View.OnClickListener {
        private final TextView txtDescription;

        ListViewHolder(View itemView) {
            super(itemView);

            txtDescription = itemView.findViewById(R.id.txt_description);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);

            itemView.setOnClickListener(this);
        }

        @Override
        public void update(Object item) {
            Gift gift = (Gift) item;
            txtDescription.setText(gift.getTitle());
        }

        @Override
        public void onClick(View v) {
            // Header rows never get this listener, but the instanceof check still skips any
            // position whose item is not a Gift, and the flag ignores repeat taps until
            // pushDetails has run.
            int position = getAdapterPosition();
            Object item = getItem(position);

            if (isClickable && item != null && item instanceof Gift) {
                isClickable = false;
                pushDetails((Gift) item);
            }
        }

        /**
         * The context must be a MainActivity or the cast throws ClassCastException. The flag is
         * reset right after startFragment returns, so taps are blocked only for the length of this
         * call.
         */
        private void pushDetails(Gift gift) {
            MainActivity activity = (MainActivity) context;
            activity.startFragment(GiftFragment.newInstance(gift), true, AppConstants.Transition.SLIDE);
            isClickable = true;
        }
    }

    /**
     * Example: summary A with gifts g1 and g2 and summary B with g3 give [A, g1, g2, B, g3], with
     * headers at positions 0 and 3. A summary with no gifts adds only its header row, and an empty
     * groups array gives an empty list.
     */
    public static Object[] prepareValues(SummaryGifts[] groups) {
        List<Object> values = new ArrayList<>();

        for (SummaryGifts group : groups) {
            values.add(group);
            values.addAll(Arrays.asList(group.getGifts()));
        }

        return values.toArray(new Object[values.size()]);
    }
}
