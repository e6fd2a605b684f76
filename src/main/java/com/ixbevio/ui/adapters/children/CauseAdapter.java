/*
 * Renders a cause's detail screen as a list of full-width rows, one row per CauseDetail entry,
 * using the entry's type to pick the view holder. Each holder is refreshed with the same NGO and
 * Cause both when bound and again when attached to the window, so header animations replay each
 * time a header row comes back on screen. The header row drives donation: the submit button either
 * donates the single donable balance directly or opens a popup of balances, calls NGOService, and
 * shows an error or thank-you dialog. A static isClickable flag is shared by every holder as a tap
 * guard: a tap clears it, and popup or dialog dismissal sets it back.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rd.PageIndicatorView;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Cause;
import com.ixbevio.models.children.NGO;
import com.ixbevio.models.children.User;
import com.ixbevio.models.enums.CauseDetail;
import com.ixbevio.services.children.app.NGOService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.animations.children.AmountTextAnimation;
import com.ixbevio.ui.animations.children.ProgressBarAnimation;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.fragments.children.ngos.HelpersFragment;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.MenuUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import me.grantland.widget.AutofitTextView;

public class CauseAdapter extends BaseRecyclerAdapter<CauseDetail, RecyclerView.ViewHolder> {

    /**
     * Static, so one flag is shared by every adapter instance and every holder; each constructor
     * call sets it back to true, and each guarded tap handler checks and clears it before acting.
     */
    private static boolean isClickable;

    private final Cause cause;
    private final NGO ngo;

    public CauseAdapter(@NonNull  Context context, @NonNull NGO ngo, @NonNull Cause cause,
                        @NonNull CauseDetail[] objects) {
        super(context, objects);
        this.ngo = ngo;
        this.cause = cause;
        isClickable = true;
    }

    /**
     * The header and limited header share one layout; the limited holder differs only by hiding
     * the action controls.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CauseDetail.HEADER.getType()) {
            return new HeaderViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.fragment_cause_item_header, parent, false));
        } else if (viewType == CauseDetail.HEADER_LIMITED.getType()) {
            return new HeaderLimitedViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.fragment_cause_item_header, parent, false));
        } else if (viewType == CauseDetail.DESCRIPTION.getType()) {
            return new DescriptionViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.fragment_cause_item_description, parent, false));
        } else if (viewType == CauseDetail.BALANCE_INSUFFICIENT.getType()) {
            return new BalanceInsufficientViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.fragment_cause_item_balance_insufficient, parent, false));
        } else if (viewType == CauseDetail.HELPERS.getType()) {
            return new HelpersViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.fragment_cause_item_helpers, parent, false));
        }

        return null;
    }

    /**
     * Rows are forced to span all columns before the holder's content is refreshed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        updateSpan(holder);

        // Update the view holder.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).update(ngo, cause);
        }
    }

    /**
     * Refreshing here as well as in onBindViewHolder means a row that scrolls back into view
     * reruns its update, including the header's progress animations.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Update the view holder.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).update(ngo, cause);
        }
    }

    /**
     * The cast only holds when the list uses a StaggeredGridLayoutManager; with any other layout
     * manager the cast throws, the exception is logged as a warning, and the row keeps its default
     * span.
     */
    private void updateSpan(RecyclerView.ViewHolder holder) {
        try {
            if (holder.itemView != null) {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams())
                        .setFullSpan(true);
            }
        } catch (Exception e) {
            AppLog.w(Log.getStackTraceString(e));
        }
    }

    /**
     * The row's CauseDetail supplies the view type that onCreateViewHolder matches against.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    // CLASSES: Adapter

    @SuppressWarnings("deprecation")
    private class HeaderImagePagerAdapter extends PagerAdapter {

        /**
         * Image URLs, one page each; the page count is the array length.
         */
        private String[] images;

        public HeaderImagePagerAdapter(String[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        /**
         * The page object returned is the view itself, which is why isViewFromObject compares by
         * identity and destroyItem casts the object back to the view to remove it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LottieImageView lottieImageView = new LottieImageView(context);
            ImageView img = lottieImageView.getImage();

            lottieImageView.setPadding(0, 0, 0, 0);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            lottieImageView.download(images[position]);

            container.addView(lottieImageView, 0);

            return lottieImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LottieImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    // CLASSES: View Holder

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Gives holders a common update hook so the adapter can refresh any row without knowing
         * its concrete type.
         */
        BaseViewHolder(View view) {
            super(view);
        }

        public void update(NGO ngo, Cause cause) {

        }
    }

    /**
     * Header row: an image pager with a page indicator, the title, an animated funding progress
     * bar and label, and the donate and cancel buttons.
     */
    public class HeaderViewHolder extends BaseViewHolder {

        private final ViewPager pageImgHeader;
        private final PageIndicatorView pageIndicator;
        private final TextView txtTitle;
        private ProgressBar barProgress;
        private AutofitTextView txtProgress;

        View conActions;
        Button btnSubmit;
        Button btnCancel;

        private MenuUtils.PopupBuilder builder;

        /**
         * Action controls are made visible here so that HeaderLimitedViewHolder, which calls this
         * constructor first, can hide them afterwards.
         */
        HeaderViewHolder(View view) {
            super(view);
            this.pageImgHeader = view.findViewById(R.id.img_header);
            this.pageIndicator = view.findViewById(R.id.indicator);
            this.txtTitle = view.findViewById(R.id.txt_title);
            this.barProgress = view.findViewById(R.id.progress_bar);
            this.txtProgress = view.findViewById(R.id.txt_progress);

            this.conActions = view.findViewById(R.id.con_actions);
            this.btnSubmit = view.findViewById(R.id.btn_submit);
            this.btnCancel = view.findViewById(R.id.btn_cancel);

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtProgress, AppAppearence.FONT_NORMAL);

            ViewUtils.visible(conActions, btnSubmit, btnCancel);
        }

        /**
         * Uses the adapter's ngo and cause fields rather than the parameters; the adapter always
         * passes those same fields.
         */
        @Override
        public void update(NGO ngo, Cause cause) {
            updateImage();
            updateTitle();
            updateProgress();
            updateAction();
        }

        /**
         * With no images the pager keeps whatever adapter it already had and no indicator count is
         * set.
         */
        private void updateImage() {
            String[] images = cause.getImages();

            if (images == null || images.length == 0) {
                AppLog.w(TAG, "Error occurred when get the cause image.");
                return;
            }

            pageIndicator.setCount(images.length);
            pageImgHeader.setAdapter(new HeaderImagePagerAdapter(images));

            // Update the page indicator. The listener of an earlier update is dropped first.
            pageImgHeader.clearOnPageChangeListeners();
            // Only onPageSelected matters: it keeps the indicator's selected dot in step with the
            // visible page.
            pageImgHeader.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // do nothing
                }

                @Override
                public void onPageSelected(int position) {
                    pageIndicator.setSelection(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // do nothing
                }
            });
        }

        /**
         * A cause without its own title gets a subtitle built from the session user's first name,
         * falling back to "unknown", and the NGO title.
         */
        private void updateTitle() {
            CharSequence title = cause.getTitle();

            // Update the title.
            if(title == null) {
                // Also called after a successful donation, so the fallback title is rebuilt from
                // the session user at that point.
                String firstName = AppSession.getUser().getFirstName("unknown");
                String ngoName = ngo.getTitle();
                title = ResourcesUtils.getStringHtml(
                        context, R.string.ngo_cause_subtitle, firstName, ngoName);
            }

            txtTitle.setText(title);
        }

        /**
         * The label starts at a formatted zero and is then counted up to the balance by
         * TxtProgressAnimation, while the bar fills to the percentage of the goal reached; both
         * begin after a 100 ms delay and run for 1000 ms with the same timing.
         */
        private void updateProgress() {
            Double balance = cause.getProgress().getBalance();
            Double goal = cause.getProgress().getGoal();

            String format = NumberUtils.formatCauseAmount(goal);

            txtProgress.setText(ResourcesUtils.getStringHtml(context, R.string.ngo_cause_progress,
                            NumberUtils.formatCauseAmount(0.0),
                            format));

            // Percentage of the goal reached, for example a balance of 25.0 against a goal of
            // 200.0 gives 25.0 * 100 / 200.0 = 12.5.
            new ProgressBarAnimation(barProgress, 0,
                    (float) (balance * 100 / goal))
                    .startAnimationWithDelay(100, 1000);
            new TxtProgressAnimation(txtProgress, balance, format)
                    .startAnimationWithDelay(100, 1000);
        }

        /**
         * Overridden as a no-op by HeaderLimitedViewHolder, which hides these buttons.
         */
        protected void updateAction() {
            Double[] balances = AppSession.getWallet().getDonableBalances();
            // With exactly one donable balance the button names that amount, since a tap will
            // donate it directly; otherwise a generic label is used and a tap opens the balance
            // popup.
            String title = balances.length == 1
                    ? ResourcesUtils.getString(context, R.string.ngo_cause_btn_submit_with_amount,
                            NumberUtils.formatBalance(balances[0]))
                    : ResourcesUtils.getString(context, R.string.ngo_cause_btn_submit);

            AppAppearence.apply(context, btnSubmit, title, AppAppearence.FONT_BOLD);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the flag blocks repeated taps on any row until a dismissal sets it
                    // back.
                    if(isClickable) {
                        isClickable = false;
                        checkDonateDropdown();
                    }
                }
            });

            AppAppearence.apply(context, btnCancel, AppAppearence.FONT_BOLD);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isClickable) {
                        isClickable = false;
                        pushMain();
                    }
                }
            });
        }

        /**
         * Balances are read again at tap time rather than reusing those read in updateAction.
         */
        private void checkDonateDropdown() {
            Double[] donableBalances = AppSession.getWallet().getDonableBalances();

            // With no balances there is nothing to donate, so any open popup is hidden and taps
            // are re-enabled.
            if(donableBalances == null) {
                if(builder != null) {
                    builder.hide();
                }

                isClickable = true;
                return;
            }

            // More than one balance opens the chooser; otherwise the first balance is donated
            // straight away.
            if(donableBalances.length > 1) {
                showDonateDropdown(donableBalances);
            } else {
                donate(donableBalances[0]);
            }
        }

        private void showDonateDropdown(Double[] donableBalances) {
            // The popup is built once and reused, so later taps show the list built from the
            // balances passed on the first call.
            if(builder != null) {
                builder.show();
            } else {
                CauseDonateAdapter adapter = new CauseDonateAdapter(context, donableBalances);

                builder = new MenuUtils.PopupBuilder(context, btnSubmit,
                        R.style.AppTheme_Popup_List_Right);
                builder.setAdapter(adapter);
                builder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Picking a row donates that balance and hides the popup.
                builder.setOnClickCallback(new MenuUtils.PopupOnItemClickListener<Double>(donableBalances) {
                    @Override
                    public void onItemClick(View view, int position, Double model) {
                        donate(model);
                        builder.hide();
                    }
                });
                // Dismissal is where taps are re-enabled after the popup path.
                builder.setOnDismissCallback(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        isClickable = true;
                    }
                });

                builder.show();
            }
        }

        /**
         * The loader stays up until the callback arrives; on failure the error is logged, tracked
         * as a failed donation, and an error dialog is shown whose submit action retries with the
         * same amount through DonateDialogCallback.
         */
        private void donate(final Double amount) {
            // Relies on the adapter's context being a MainActivity; any other context makes this
            // cast throw.
            final MainActivity activity = (MainActivity) context;
            AppLoader.start(activity);
            NGOService.shared.donate(ngo.getId(), cause.getId(), amount, new ServiceCallback<User>() {
                @Override
                public void onResponse(Exception error, User data) {
                    AppLoader.stop();
                    if (error != null) {
                        AppLog.e(TAG, "There was an error donate to cause.", error);
                        AppTracking.error("cause_donate_500", error);
                        AppTracking.donation(amount, false);
                        DialogUtils.error(activity, new DonateDialogCallback(amount));
                    } else {
                        donateSuccess(amount);
                    }
                }
            });
        }

        /**
         * The thank-you dialog names the amount and the NGO; its submit action goes to the wallet
         * screen and its dismissal re-enables taps.
         */
        private void donateSuccess(Double amount) {
            MainActivity activity = (MainActivity) context;

            updateTitle();

            AppTracking.donation(amount, true);
            DialogUtils.thankYou(
                    activity,
                    ResourcesUtils.getString(context,
                            R.string.ngo_cause_transaction_success_subtitle,
                            NumberUtils.formatBalance(amount), ngo.getTitle()),
                    ResourcesUtils.getString(context,
                            R.string.ngo_cause_transaction_success_description),
                    ResourcesUtils.getString(context,
                            R.string.ngo_cause_transaction_success_btn_confirm),
                    new CauseDialogCallback());
        }

        /**
         * Opens the wallet section of the main screen with a fade transition.
         */
        private void pushMain() {
            ((MainActivity) context).startMainFragment(R.id.nav_wallet,
                    AppConstants.Transition.FADE,true);
        }

        //CLASSES: Dialog Callback

        @SuppressWarnings("ConstantConditions")
        private final class CauseDialogCallback extends DialogFragment.DialogCallback {

            public CauseDialogCallback() {
                super(((MainActivity) context).getSupportFragmentManager());
            }

            @Override
            public void onSubmitTapped() {
                pushMain();
            }

            @Override
            public void onDismissDialog() {
                super.onDismissDialog();
                isClickable = true;
            }
        }

        @SuppressWarnings("ConstantConditions")
        private final class DonateDialogCallback extends DialogFragment.DialogCallback {

            /**
             * Kept so that a retry sends exactly the amount that failed.
             */
            final Double amount;

            public DonateDialogCallback(Double amount) {
                super(((MainActivity) context).getSupportFragmentManager());
                this.amount = amount;
            }

            @Override
            public void onSubmitTapped() {
                donate(amount);
            }

            @Override
            public void onDismissDialog() {
                super.onDismissDialog();
                isClickable = true;
            }
        }

        // CLASSES: Animation

        private final class TxtProgressAnimation extends AmountTextAnimation {

            /**
             * Formatted goal text, fixed for the animation; only the first amount changes per
             * frame.
             */
            private String to;

            public TxtProgressAnimation(TextView txtView, Double balance, String to) {
                super(txtView, 0.0, balance);
                this.to = to;
            }

            /**
             * Called for each animated value between 0 and the balance, rebuilding the same
             * progress string the header first showed with the current amount in the first
             * position.
             */
            @Override
            protected CharSequence parseValue(float value) {
                String from = NumberUtils.formatCauseAmount(Double.valueOf(value));

                return ResourcesUtils.getStringHtml(context, R.string.ngo_cause_progress,
                        from, to);
            }
        }
    }

    /**
     * Header variant for screens where donating is not offered: same layout and content, with the
     * action controls hidden and no click handlers attached.
     */
    public class HeaderLimitedViewHolder extends HeaderViewHolder {

        HeaderLimitedViewHolder(View view) {
            super(view);
            ViewUtils.gone(conActions, btnSubmit, btnCancel);
        }

        @Override
        protected void updateAction() {
            // Do Nothing
        }
    }

    public class DescriptionViewHolder extends BaseViewHolder {

        private final TextView txtDescription;

        DescriptionViewHolder(View view) {
            super(view);
            this.txtDescription = view.findViewById(R.id.txt_description);

            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_NORMAL);
        }

        @Override
        public void update(NGO ngo, Cause cause) {
            txtDescription.setText(cause.getDescription());
        }
    }

    /**
     * Shown when the user cannot donate; the message names the minimum donable amount and is set
     * once here, since update is not overridden.
     */
    public class BalanceInsufficientViewHolder extends BaseViewHolder implements View.OnClickListener {

        private final TextView txtDescription;
        private final Button btnSubmit;

        BalanceInsufficientViewHolder(View view) {
            super(view);
            this.txtDescription = view.findViewById(R.id.txt_description);
            this.btnSubmit = view.findViewById(R.id.btn_submit);

            AppAppearence.apply(context, txtDescription,
                    ResourcesUtils.getStringHtml(context, R.string.ngo_cause_balance_insufficient_title,
                    NumberUtils.formatBalance(AppConstants.Wallet.DONABLE_MIN_AMOUNT)), AppAppearence.FONT_NORMAL);
            AppAppearence.apply(context, btnSubmit, AppAppearence.FONT_BOLD);

            // Listening to callbacks.
            btnSubmit.setOnClickListener(this);
        }

        /**
         * Leaves the cause screen by popping the current fragment, guarded by the shared tap flag.
         */
        @Override
        public void onClick(View view) {
            if(isClickable) {
                isClickable = false;
                ((MainActivity) context).popFragment();
            }
        }
    }

    public class HelpersViewHolder extends BaseViewHolder implements View.OnClickListener {

        private final TextView txtTitle;
        /**
         * The layout's title, kept so that each update appends the count to it once.
         */
        private final CharSequence title;

        HelpersViewHolder(View view) {
            super(view);
            this.txtTitle = view.findViewById(R.id.txt_title);
            this.title = txtTitle.getText();

            AppAppearence.apply(context, txtTitle, AppAppearence.FONT_NORMAL);

            view.setOnClickListener(this);
        }

        /**
         * The layout's original title is reused on every call so repeated updates do not stack
         * counts onto text that already has one; the count phrase is passed separately so only
         * those words get styled.
         */
        @Override
        public void update(NGO ngo, Cause cause) {
            // Stylize the title.
            // Both 0 and 1 take the singular word. For example, 1 gives "1 person" and 3 gives "3
            // people".
            Long total = cause.getTotalHelpersUsers();
            String countPhrase = total + " " + ResourcesUtils.getString(context,
                    (total < 2) ? R.string.person : R.string.people);
            String content = title + " " + countPhrase;
            txtTitle.setText(AppAppearence.stylizeWords(context, content, true, true, countPhrase));
        }

        /**
         * Tapping anywhere on the row opens the helpers list for this NGO and cause with a slide
         * transition.
         */
        @Override
        public void onClick(View v) {
            if(isClickable) {
                isClickable = false;

                // Push the helpers fragment.
                ((MainActivity) context).startFragment(HelpersFragment.newInstance(ngo, cause), true,
                        AppConstants.Transition.SLIDE);
            }
        }
    }
}
