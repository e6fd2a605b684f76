package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.LayoutRes;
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
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Game;
import com.ixbevio.models.children.SummaryTransactions;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.benefits.CouponsFragment;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.CollectionUtils;
import com.ixbevio.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter used to display a {@link RecyclerView} with the benefits and games of the coupons.
 *
 * @see RecyclerView
 */
public class CouponsGroupAdapter extends BaseRecyclerAdapter<Object, RecyclerView.ViewHolder> {

    /**
     * Games get TYPE_GAME. All other items, benefits in practice, get TYPE_LIST.
     */
    private static final int TYPE_GAME = 1;
    private static final int TYPE_LIST = 2;

    /**
     * Static, so the click lock is shared by every row and every instance of this adapter. The
     * constructor re-opens it.
     */
    private static boolean isClickable;

    /**
     * The unflattened summaries are kept so that a tap can rebuild the coupons that belong to the
     * tapped benefit or game.
     */
    private SummaryTransactions[] summaries;

    /**
     * Creates a new {@link CouponsGroupAdapter} instance.
     *
     * @param context The first visible context.
     * @param values  The summary transactions array.
     */
    public CouponsGroupAdapter(@NonNull Context context, @NonNull SummaryTransactions[] values) {
        // The adapter holds only distinct benefits and games. The transactions themselves are not
        // listed.
        super(context, prepareValues(values));
        isClickable = true;

        // Updates the local reference.
        summaries = values;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // TransactionViewHolder casts its item to Benefit and GameViewHolder casts to Game, so the
        // view type must match what getItemViewType returns.
        if (TYPE_LIST == viewType) {
            @LayoutRes int layout = R.layout.fragment_coupons_group_item_list;
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layout, parent, false);
            return new TransactionViewHolder(view);
        }

        @LayoutRes int layout = R.layout.fragment_coupons_group_item_list;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layout, parent, false);
        return new GameViewHolder(view);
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
        return (item instanceof Game)
                ? TYPE_GAME
                : TYPE_LIST;
    }

    @Override
    public void addItem(Object item, int position) {
        // Try to add the object to current collection.
        if (item instanceof SummaryTransactions) {
            // Iterates the summary transaction to splits all elements as independent values.
            Transaction[] transactions = ((SummaryTransactions) item).getTransactions();
            // A summary is split into its benefits and games, and each one is inserted at the same
            // position. As in prepareValues, COUPONS and BENEFITS transactions take the benefit
            // branch here; every other type takes the game branch.
            for (Transaction transaction : transactions) {
                // Try to add a benefit value.
                if (Transaction.Type.COUPONS.equals(transaction.getType()) || Transaction.Type.BENEFITS.equals(transaction.getType())) {
                    // Creates a benefit instance.
                    Benefit benefit = transaction.getBenefit();
                    // Duplicates are detected by equals against the current values, so an item
                    // already listed is not added again.
                    if (benefit != null && !values.contains(benefit)) {
                        super.addItem(benefit, position);
                    }
                    continue;
                }

                // Try to add a game value.
                Game game = transaction.getGame();
                if (game != null && !values.contains(game)) {
                    super.addItem(game, position);
                }
            }
            return;
        }
        super.addItem(item, position);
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
    private static Object[] prepareValues(SummaryTransactions[] values) {
        // Iterates all the data to prepare a complete array of values.
        final List<Object> list = new ArrayList<>();
        // Items appear in order of first occurrence and are deduplicated by equals. For example,
        // transactions B1, G1, B1 give [B1, G1].
        for (SummaryTransactions summary : values) {
            Transaction[] transactions = summary.getTransactions();

            for (Transaction transaction : transactions) {
                switch (transaction.getType()) {
                    // COUPONS and BENEFITS transactions are both shown through their benefit.
                    // Every other type is shown through its game.
                    case COUPONS:
                    case BENEFITS:
                        // Creates a benefit instance.
                        Benefit benefit = transaction.getBenefit();
                        if (benefit != null && !list.contains(benefit)) {
                            list.add(benefit);
                        }
                        break;

                    default:
                        // Creates a game instance.
                        Game game = transaction.getGame();
                        if (game != null && !list.contains(game)) {
                            list.add(game);
                        }
                        break;
                }
            }
        }

        // Converts to an array value.
        return list.toArray(new Object[list.size()]);
    }

    /**
     * The conpons collectios that have values for the target reference, this conversion prepare
     * an array of coupons for the target reference.
     *
     * @param values The coupons collection.
     * @param target The target type.
     * @return Prepared coupons.
     */
    private static SummaryTransactions[] prepareCoupons(SummaryTransactions[] values, Object target) {
        // Creates the coupons collection variable.
        final List<SummaryTransactions> coupons = new ArrayList<>();

        // Iterates the summary collection.
        for (SummaryTransactions value : values) {
            Transaction[] transactions = value.getTransactions();

            // Reset for each source summary, so the matches from one summary stay grouped under
            // that summary's date.
            SummaryTransactions summary = null;

            // Try to get into a summary object to prepared the current coupons.
            for (Transaction transaction : transactions) {
                switch (transaction.getType()) {
                    case COUPONS:
                    case BENEFITS:
                        // The instanceof check keeps a benefit target from matching game
                        // transactions, and the reverse.
                        if (target instanceof Benefit && target.equals(transaction.getBenefit())) {
                            // Creates the current summary model.
                            if (summary == null) {
                                // Created lazily, so summaries with no match are left out. For
                                // example, with S1 {B1, G1, B1}, S2 {G1} and target G1, the result
                                // is [S1 {G1}, S2 {G1}]. With target B1 it is [S1 {B1, B1}].
                                summary = new SummaryTransactions(value.getDate());
                                coupons.add(summary);
                            }

                            // Updates transactions values.
                            summary.setTransactions(CollectionUtils.appendTo(summary.getTransactions(), transaction));
                        }
                        break;

                    default:
                        if (target instanceof Game && target.equals(transaction.getGame())) {
                            // Creates the current summary model.
                            if (summary == null) {
                                summary = new SummaryTransactions(value.getDate());
                                coupons.add(summary);
                            }

                            // Updates transactions values.
                            summary.setTransactions(CollectionUtils.appendTo(summary.getTransactions(), transaction));
                        }
                        break;
                }
            }
        }

        // Converts the collection to an array result.
        return coupons.toArray(new SummaryTransactions[coupons.size()]);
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


    ///////////////////////////////////////
    /**** TransactionViewHolder Class ****/
    ///////////////////////////////////////

    /**
     * Custom class that represents an element in {@link RecyclerView}.
     */
    public class TransactionViewHolder extends BaseViewHolder implements View.OnClickListener {

        protected final LottieImageView imgType;
        protected final ImageView imgAlt;
        protected final TextView txtAlt;
        protected final TextView txtAction;

        TransactionViewHolder(View view) {
            super(view);

            imgType = view.findViewById(R.id.img_type);
            imgAlt = view.findViewById(R.id.img_alt);
            txtAlt = view.findViewById(R.id.txt_alt);
            txtAction = view.findViewById(R.id.txt_action);

            AppAppearence.apply(context, txtAction, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtAlt, AppAppearence.FONT_BOLD);

            view.setOnClickListener(this);
        }

        /**
         * Updates UI view with the given value.
         *
         * @param value The value used to update the UI.
         */
        public void update(Object value) {
            // Gets the current benefit instance.
            final Benefit item = (Benefit) value;

            // Update current components with current values.
            updateAction(item);
            updateImage(item);
        }

        /**
         * Update the benefit's action.
         *
         * @param value The benefit instance to print its action.
         */
        private void updateAction(Benefit value) {

            // Sets the current information to UI components.
            txtAction.setText(value.getAction());
        }

        /**
         * Update the benefit's image.
         *
         * @param value The value used to get image.
         */
        private void updateImage(Benefit value) {
            final String url = value.getImage();

            // Without a URL no download starts. The main image slot stays visible and the fallback
            // title is hidden.
            if (url == null) {
                updateImageAlt(value, false);
                return;
            }

            // Updates the benefit image.
            imgType.download(url, new ImageUtils.ImageCallback() {
                @Override
                public void onImage(Throwable throwable, Bitmap bitmap) {
                    // The fallback image and title appear only when the download reports an error.
                    updateImageAlt(value, throwable != null);
                }
            });
        }

        /**
         * Update the benefit's alter image UI.
         *
         * @param value   The value used to get image.
         * @param visible If the current alt image will be visible or not.
         */
        private void updateImageAlt(Benefit value, boolean visible) {

            // Sets the image visibility UI.
            if (visible) {
                imgType.setVisibility(View.GONE);
                imgAlt.setVisibility(View.VISIBLE);
                txtAlt.setVisibility(View.VISIBLE);
                txtAlt.setText(value.getTitle());
            } else {
                imgType.setVisibility(View.VISIBLE);
                imgAlt.setVisibility(View.GONE);
                txtAlt.setVisibility(View.GONE);
                // The title is cleared because holders are recycled, so it must not carry over to
                // the next item.
                txtAlt.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // Gets the current item from the adapter.
            final Object item = getItem(getAdapterPosition());
            // Game rows and positions with no item are ignored here.
            if (!isClickable || item == null || !(item instanceof Benefit)) {
                return;
            }

            // Nothing async follows, so pushDetails releases the lock in the same call.
            isClickable = false;

            // Pushes the current class model to a details view.
            pushDetails((Benefit) item);
        }

        /**
         * Pushes the {@link Benefit} instance to its coupons.
         *
         * @param value The instance to iterate.
         */
        private void pushDetails(Benefit value) {
            final MainActivity activity = (MainActivity) context;

            // Starts the coupons fragment for the current benefit.
            activity.startFragment(CouponsFragment.newInstance(
                    prepareCoupons(summaries, value)
            ), true, AppConstants.Transition.SLIDE);

            // Allow user to click again.
            isClickable = true;
        }
    }


    /////////////////////////////////////////
    /**** GameViewHolder ViewHolder Class ****/
    /////////////////////////////////////////

    /**
     * Custom class that represents an element in {@link RecyclerView}.
     */
    public class GameViewHolder extends BaseViewHolder implements View.OnClickListener {

        protected final LottieImageView imgType;
        protected final ImageView imgAlt;
        protected final TextView txtAlt;
        protected final TextView txtAction;

        GameViewHolder(View view) {
            super(view);

            imgType = view.findViewById(R.id.img_type);
            imgAlt = view.findViewById(R.id.img_alt);
            txtAlt = view.findViewById(R.id.txt_alt);
            txtAction = view.findViewById(R.id.txt_action);

            AppAppearence.apply(context, txtAction, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtAlt, AppAppearence.FONT_BOLD);

            view.setOnClickListener(this);
        }

        /**
         * Updates UI view with the given value.
         *
         * @param value The value used to update the UI.
         */
        public void update(Object value) {
            // Gets the current game instance.
            final Game item = (Game) value;

            // Update current components with current values.
            updateAction(item);
            updateImage(item);
        }

        /**
         * Update the game's action.
         *
         * @param value The game instance to print its action.
         */
        private void updateAction(Game value) {

            // Sets the current information to UI components.
            txtAction.setText(value.getAction());
        }

        /**
         * Update the game's image.
         *
         * @param value The value used to get image.
         */
        private void updateImage(Game value) {
            // Game rows use the small image. A null URL skips the download.
            final String url = value.getImageSmall();

            if (url == null) {
                updateImageAlt(value, false);
                return;
            }

            // Updates the game image.
            imgType.download(url, new ImageUtils.ImageCallback() {
                @Override
                public void onImage(Throwable throwable, Bitmap bitmap) {
                    // The fallback image and title appear only when the download reports an error.
                    updateImageAlt(value, throwable != null);
                }
            });
        }

        /**
         * Update the game's alter image UI.
         *
         * @param value   The value used to get image.
         * @param visible If the current alt image will be visible or not.
         */
        private void updateImageAlt(Game value, boolean visible) {

            // Sets the image visibility UI.
            if (visible) {
                imgType.setVisibility(View.GONE);
                imgAlt.setVisibility(View.VISIBLE);
                txtAlt.setVisibility(View.VISIBLE);
                txtAlt.setText(value.getTitle());
            } else {
                imgType.setVisibility(View.VISIBLE);
                imgAlt.setVisibility(View.GONE);
                txtAlt.setVisibility(View.GONE);
                // The title is cleared because holders are recycled, so it must not carry over to
                // the next item.
                txtAlt.setText("");
            }
        }

        @Override
        public void onClick(View v) {
            // Gets the current item from the adapter.
            final Object item = getItem(getAdapterPosition());
            // Benefit rows and positions with no item are ignored here.
            if (!isClickable || item == null || !(item instanceof Game)) {
                return;
            }

            isClickable = false;

            // Pushes the current class model to a details view.
            pushDetails((Game) item);
        }

        /**
         * Pushes the {@link Game} instance to its coupons.
         *
         * @param value The instance to iterate.
         */
        private void pushDetails(Game value) {
            final MainActivity activity = (MainActivity) context;

            // Starts the coupons fragment for the current game.
            activity.startFragment(CouponsFragment.newInstance(
                    prepareCoupons(summaries, value)
            ), true, AppConstants.Transition.SLIDE);

            // Allow user to click again.
            isClickable = true;
        }
    }
}
