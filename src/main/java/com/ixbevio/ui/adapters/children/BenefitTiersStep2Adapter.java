/*
 * Shows one tier as a single row with its step two title and subtitle. A tap shows a loader and
 * asks BenefitService for the tier's details. It then opens CongratulationFragment with the
 * fetched tier, or with the local tier if the request fails. A static isClickable flag blocks
 * further taps until the response arrives.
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
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Tier;
import com.ixbevio.services.children.app.BenefitService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.benefits.CongratulationFragment;
import com.ixbevio.utils.NumberUtils;

import me.grantland.widget.AutofitTextView;

public class BenefitTiersStep2Adapter extends BaseRecyclerAdapter<Tier, RecyclerView.ViewHolder> {

    private Benefit benefit;

    private static boolean isClickable;

    public BenefitTiersStep2Adapter(@NonNull Context context, @NonNull Benefit benefit, Tier value) {
        // The single tier is wrapped in a one-element array, so the list always has exactly one
        // row.
        super(context, new Tier[] {value});

        this.benefit = benefit;

        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.fragment_tiers_step2_item_list, parent, false);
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
        private final TextView        txtAction;
        private final AutofitTextView txtDescription;

        ViewHolder(View view) {
            super(view);

            this.txtAction      = view.findViewById(R.id.txt_action);
            this.txtDescription = view.findViewById(R.id.txt_description);

            AppAppearence.apply(context, txtAction,      AppAppearence.FONT_BOLD);
            AppAppearence.apply(context, txtDescription, AppAppearence.FONT_BOLD);

            view.setOnClickListener(this);
        }

        protected void update(Tier value) {
            String action      = value.getStep2Title();
            String description = value.getStep2Subtitle();

            // set default values
            if (action == null) {
                // A tier without a step two title falls back to the benefit's action string.
                action      = benefit.getAction();
            }
            if (description == null) {
                // A tier without its own step 2 subtitle shows none.
                description = "";
            }

            // Change internal values
            if (AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoUmecoins, false)) {
                // With the demo setting on, each literal "AR$" is replaced by the currency symbol
                // from NumberUtils.
                action      = action.replace("AR$",      NumberUtils.currencySymbol());
                description = description.replace("AR$", NumberUtils.currencySymbol());
            }

            txtAction.setText(AppAppearence.toHtml(action));
            txtDescription.setText(AppAppearence.toHtml(description));
        }

        @Override
        public void onClick(View view) {
            // The tier is read by the current position. A null item, or a tap during a pending
            // request, is ignored.
            Tier value = getItem(getAdapterPosition());

            if (!isClickable || value == null) return;

            isClickable = false;

            pushDetails(value);
        }

        /**
         * Loads the tier details and displays them. See: {@link CongratulationFragment}
         */
        private void pushDetails(final Tier value) {
            final MainActivity activity       = (MainActivity) context;
            // This is false only when the tier is FIXED_CODE and the session already holds the
            // coupon-redeem key joined by a dot to the tier's code. A FIXED_CODE tier with that
            // key stored gives false, while a CUPONSTAR tier always gives true. The value is fixed
            // at tap time, before the request.
            final Boolean      isConfirmation = !AppSession.has(AppSession.Key.BenefitTierCouponRedeem.toString() + "." + value.getCode()) || !Tier.Type.FIXED_CODE.equals(value.getType());

            // The loader starts before the request, and the callback stops it on both success and
            // error.
            AppLoader.start(context);

            BenefitService.shared.getDetails(benefit.getId(), value.getId(), new ServiceCallback<Tier>()
            {
                @Override
                public void onResponse(Exception exception, Tier response) {
                    AppLoader.stop();

                    // If the request errors or returns no tier, the tier bound to the row is
                    // passed on instead.
                    Tier result = exception != null || response == null ? value : response;

                    // Show the congrats screen
                    activity.startFragment(CongratulationFragment.newInstance(benefit, result, isConfirmation), true, AppConstants.Transition.SLIDE);

                    // Taps are re-enabled only inside the callback, so they stay blocked for the
                    // whole request.
                    isClickable = true;
                }
            });
        }
    }
}
