/*
 * Binds the tiers of one benefit into tappable rows. Each row shows the tier's action, description
 * and optional condition text along with the benefit's small image. A row whose tier is not
 * available to the session user is greyed out. A tap reads the row's tier again and opens a
 * fragment chosen by the tier type, or an insufficient-balance dialog when the row is disabled. A
 * static isClickable flag stops a second tap from starting navigation while one is already in
 * progress.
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
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Tier;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.benefits.BenefitDiscountFragment;
import com.ixbevio.ui.fragments.children.benefits.BenefitFormFragment;
import com.ixbevio.ui.fragments.children.benefits.CongratulationFragment;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.ui.widget.LottieImageView;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.LangUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import me.grantland.widget.AutofitTextView;

public class BenefitTiersAdapter extends BaseRecyclerAdapter<Tier, RecyclerView.ViewHolder> {

    /**
     * Each row uses this benefit for its image, and for its action text when the tier has none of
     * its own.
     */
    private Benefit benefit;

    /**
     * This field is static, so every instance of this adapter class and every holder share it.
     * onClick sets it to false, and pushDetails sets it back to true on each exit path.
     */
    private static boolean isClickable;

    public BenefitTiersAdapter(@NonNull Context context, @NonNull Benefit benefit, Tier[] values) {
        super(context, values);

        this.benefit = benefit;

        // Building a new adapter also re-enables taps for any other instance of this class.
        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.fragment_tiers_item_list, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Tier value = getItem(position);

        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).update(value);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final LottieImageView imgType;
        private final TextView        txtAction;
        private final AutofitTextView txtDescription;
        private final AutofitTextView txtCondition;
        private final RelativeLayout conDetails;

        /**
         * updateEnabled records this while the row is bound, and pushDetails reads it on a tap.
         * The tap therefore follows the state the row is showing.
         */
        private boolean isDisabled = false;

        ViewHolder(View view) {
            super(view);

            this.conDetails    = view.findViewById(R.id.con_details);
            this.imgType       = view.findViewById(R.id.img_type);
            this.txtAction     = view.findViewById(R.id.txt_action);
            this.txtDescription = view.findViewById(R.id.txt_description);
            this.txtCondition  = view.findViewById(R.id.txt_condition);

            AppAppearence.apply(context, txtAction,      AppAppearence.FONT_BOLD, ResourcesUtils.getColor(context, R.color.textPrimaryDark));
            AppAppearence.apply(context, txtDescription, 2, ResourcesUtils.getColor(context, R.color.colorPrimary));
            AppAppearence.apply(context, txtCondition,   AppAppearence.FONT_BOLD, ResourcesUtils.getColor(context, R.color.textPrimaryDark));

            // The whole row is the tap target, not only the text or image.
            view.setOnClickListener(this);
        }

        /**
         * updateEnabled runs last because its colours must replace those set in the constructor
         * and by the row's previous binding.
         */
        protected void update(Tier value) {
            updateInformation(value);
            updateImage();
            updateEnabled(value);
        }

        private void updateInformation(Tier value) {
            String action      = value.getButonTopText();
            String description = value.getButonPrimaryText();
            String condition   = value.getButonBottomText();

            // set default values
            if (action == null) {
                // A tier without top text falls back to the benefit's action string.
                action = benefit.getAction();
            }
            if (description == null) {
                // A tier without its own primary text shows none.
                description = "";
            }

            // Change internal values
            if (AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoUmecoins, false)) {
                // With the demo setting on, each literal "AR$" becomes the currency symbol from
                // NumberUtils, so "AR$50 off" shows that symbol before 50.
                action      = action.replace("AR$",      NumberUtils.currencySymbol());
                description = description.replace("AR$", NumberUtils.currencySymbol());
            }

            txtAction.setText(AppAppearence.toHtml(action));
            txtDescription.setText(AppAppearence.toHtml(description));

            // The condition line is shown only when LangUtils.isEmpty reports it non-empty.
            // Otherwise it is hidden.
            if (!LangUtils.isEmpty(condition)) {
            txtCondition.setText(AppAppearence.toHtml(condition));
                ViewUtils.visible(txtCondition);
            } else {
                ViewUtils.gone(txtCondition);
                // The text is cleared so a recycled holder keeps no condition from an earlier row.
                txtCondition.setText("");
            }
        }

        private void updateImage() {
            String urlImage = benefit.getImageSmall();

            // With no image URL, a warning is logged and the image view is left as it was.
            if (urlImage == null) {
                AppLog.w(TAG, "Error occurred when get the benefit image.");
                return;
            }

            imgType.download(urlImage);
        }

        private void updateEnabled(Tier value) {
            // Availability is checked against the user from AppSession each time the row is bound.
            isDisabled = !value.isAvailable(AppSession.getUser());

            if (isDisabled)
                disabled();
            else
                enabled();
        }

        /**
         * Restores the colours, background and image of the layout and constructor, since holders
         * are reused between rows.
         */
        private void enabled() {
            conDetails.setBackground(ResourcesUtils.getDrawable(context, R.drawable.btn_default_xxlarge));

            // The colour filter is removed because disabled() puts one on this same image.
            imgType.getImage().clearColorFilter();
            txtAction.setTextColor(ResourcesUtils.getColor(context, R.color.textPrimaryDark));
            txtDescription.setTextColor(ResourcesUtils.getColor(context, R.color.colorPrimary));
            txtCondition.setTextColor(ResourcesUtils.getColor(context, R.color.textPrimaryDark));
        }

        private void disabled() {
            int color = ResourcesUtils.getColor(context, R.color.textPrimaryDisable);

            itemView.setActivated(false);

            conDetails.setBackground(ResourcesUtils.getDrawable(context,R.drawable.btn_default_xxlarge_disabled));

            // One disabled colour greys the image and all three text views alike.
            imgType.getImage().setColorFilter(color);
            txtAction.setTextColor(color);
            txtDescription.setTextColor(color);
            txtCondition.setTextColor(color);
        }

        @Override
        public void onClick(View view) {
            // The tier is read again from the current adapter position instead of being kept from
            // binding. A null item ends the tap.
            Tier value = getItem(getAdapterPosition());

            if (!isClickable || value == null) return;

            // The shared flag is cleared before navigation, so any tap that arrives before
            // pushDetails resets it is ignored.
            isClickable = false;

            pushDetails(value);
        }

        /**
         * Opens the screen for the tier type, or an error dialog if the tier is not available.
         */
        private void pushDetails(Tier value) {
            // The adapter's context must be a MainActivity. Any other context makes this cast
            // throw ClassCastException.
            MainActivity activity = (MainActivity) context;

            // Disabled user without balance
            if (isDisabled) {
                // For a disabled row, the only action is an error dialog whose confirm button just
                // dismisses it.
                DialogUtils.error
                (
                        activity,
                        ResourcesUtils.getString(context, R.string.benefit_tier_balance_insufficient),
                        null,
                        ResourcesUtils.getString(context, R.string.benefit_tier_balance_insufficient_btn_confirm),
                        new DialogFragment.DialogCallback(activity.getSupportFragmentManager())
                        {
                            @Override
                            public void onSubmitTapped() {
                                onDismissDialog();
                            }
                        }
                );

                // The flag is restored here because the return below skips the reset at the end of
                // the method.
                isClickable = true;

                return;
            }

            // DISCOUNT opens the discount screen. FIXED_CODE and CUPONSTAR open the congratulation
            // screen with the flag TRUE. Every other type opens the form.
            switch (value.getType()) {
                case DISCOUNT:
                    activity.startFragment(BenefitDiscountFragment.newInstance(benefit, value), true, AppConstants.Transition.SLIDE);
                    break;
                case FIXED_CODE:
                case CUPONSTAR:
                    // Show the congrats screen
                    activity.startFragment(CongratulationFragment.newInstance(benefit, value, Boolean.TRUE), true, AppConstants.Transition.SLIDE);
                    break;
                default:
                    activity.startFragment(BenefitFormFragment.newInstance(benefit, value), true, AppConstants.Transition.SLIDE);
                    break;
            }

            // Taps are re-enabled as soon as startFragment returns.
            isClickable = true;
        }
    }
}
