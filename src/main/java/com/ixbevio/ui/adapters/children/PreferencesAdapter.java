/*
 * Lists Interest items with an image, a title and a check mark. Tapping a row flips the interest's
 * selected state, shows or hides the check, and passes the whole current array to an optional
 * listener. Selection is stored on the Interest objects themselves, so it survives scrolling and
 * rebinding. Binding and tapping share markSelection: update flips the flag first so that
 * markSelection's own flip restores it.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.models.children.Interest;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.ViewUtils;

public class PreferencesAdapter extends BaseRecyclerAdapter<Interest, RecyclerView.ViewHolder> {
    /**
     * Shared by all PreferencesAdapter instances and reset to true by the constructor.
     */
    private static boolean isClickable;
    /**
     * Optional; when it is null, selection changes are made without any notification.
     */
    private OnCheckPreferenceListener listener;

    public PreferencesAdapter(@NonNull Context context, @NonNull Interest[] preferences) {
        super(context, preferences);
        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_preferences_item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Interest item = getItem(position);

        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).update(item);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LottieImageView imgType;
        public TextView txtTitle;
        public RelativeLayout imgCheck;

        ViewHolder(View view) {
            super(view);

            imgType = view.findViewById(R.id.img_type);
            txtTitle = view.findViewById(R.id.txt_title);
            imgCheck = view.findViewById(R.id.img_check);
            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_NORMAL);

            view.setOnClickListener(this);
        }

        /**
         * Example: a stored selected=true is set to false here, then markSelection sets it back to
         * true and shows the check. Because markSelection also notifies the listener, onCheck
         * fires on every bind, not only on taps.
         */
        protected void update(Interest preference) {
            // Pre-toggled so that markSelection restores the stored selection
            preference.setSelected(!preference.isSelected());

            markSelection(preference);
            updateInformation(preference);
            updateImage(preference);
        }

        private void updateInformation(Interest preference) {
            txtTitle.setText(preference.getTitle());
        }

        private void updateImage(Interest preference) {
            String url = preference.getImage();

            if (url == null) {
                AppLog.w(TAG, "Error occurred when get the interest image.");
                return;
            }

            imgType.download(url);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            Interest item = getItem(position);

            // The item's selected state is flipped in place, so getInterests reports the change
            // afterwards.
            if (isClickable && item != null) {
                isClickable = false;
                markSelection(item);
            }
        }

        /**
         * Called from both update and onClick. It runs synchronously and ends by re-enabling taps,
         * whoever called it.
         */
        private void markSelection(Interest preference) {
            preference.setSelected(!preference.isSelected());

            ViewUtils.visible(preference.isSelected(), imgCheck);

            if (listener != null) {
                listener.onCheck(getInterests(), preference, preference.isSelected());
            }

            isClickable = true;
        }
    }

    /**
     * Returns a new array holding the adapter's own Interest objects in list order, so each one
     * carries its current selected state.
     */
    public Interest[] getInterests() {
        return values.toArray(new Interest[values.size()]);
    }

    public void setOnCheckPreferenceListener(OnCheckPreferenceListener listener) {
        this.listener = listener;
    }

    /**
     * After this, markSelection still toggles state and the check mark but notifies no one.
     */
    public void removeOnCheckPreferenceListener() {
        this.listener = null;
    }

    /**
     * Receives every interest, the one just toggled, and its new selected state.
     */
    public interface OnCheckPreferenceListener {
        void onCheck(Interest[] preferences, Interest interest, boolean selected);
    }
}
