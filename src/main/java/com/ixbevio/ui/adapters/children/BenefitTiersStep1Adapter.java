/*
 * Shows step one of a tier flow, with one image row per product cover URL. The constructor expands
 * the given tiers so that each URL gets its own tier copy. Tapping a row opens TiersStep2Fragment
 * for that row's copy. A static isClickable flag stops a second tap during navigation.
 */
package com.ixbevio.ui.adapters.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Tier;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.parents.BaseRecyclerAdapter;
import com.ixbevio.ui.fragments.children.benefits.TiersStep2Fragment;
import com.ixbevio.ui.widget.LottieImageView;

import java.util.ArrayList;

/**
 * The items are declared as Object but always hold Tier copies from prepareValues, and they are
 * cast back on bind and tap.
 */
public class BenefitTiersStep1Adapter extends BaseRecyclerAdapter<Object, RecyclerView.ViewHolder> {

    private Benefit benefit;

    private static boolean isClickable;

    public BenefitTiersStep1Adapter(@NonNull Context context, @NonNull Benefit benefit, Tier[] values) {
        // prepareValues runs before super, so the base adapter receives the expanded array.
        super(context, prepareValues(values));

        this.benefit = benefit;

        isClickable = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(R.layout.fragment_tiers_step1_item_list, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Tier value = (Tier) getItem(position);

        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).update(value);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final LottieImageView imgType;

        ViewHolder(View view) {
            super(view);

            this.imgType = view.findViewById(R.id.img_type);

            view.setOnClickListener(this);
        }

        protected void update(Tier value) {
            String product = value.getStep1ProductCoverURLFirst();

            if (product == null) {
                // With no cover URL, a warning is logged and the image view is left as it was.
                AppLog.w(TAG, "Error occurred when get the tier step1 image.");
                return;
            }

            imgType.download(product);
        }

        @Override
        public void onClick(View view) {
            // The tier is read by the current position. A null item, or a tap while the shared
            // flag is false, is ignored.
            Tier value = (Tier) getItem(getAdapterPosition());

            if (!isClickable || value == null) return;

            isClickable = false;

            pushDetails(value);
        }

        /**
         * Display the item details. See: {@link TiersStep2Fragment}
         */
        private void pushDetails(Tier value) {
            // The context must be a MainActivity, or this cast throws ClassCastException.
            MainActivity activity = (MainActivity) context;

            activity.startFragment(TiersStep2Fragment.newInstance(benefit, value), true, AppConstants.Transition.SLIDE);

            isClickable = true;
        }
    }

    /**
     * Builds one tier per cover URL. For example, tier A with URLs u1 and u2 and tier B with u3
     * give three rows: A(u1), A(u2) and B(u3). A tier whose URL array is empty adds no rows, and a
     * null URL array throws NullPointerException in the loop.
     */
    private static Tier[] prepareValues(Tier[] values) {
        ArrayList<Tier> tiers = new ArrayList<>();

        for (Tier value : values) {
            String[] urls = value.getStep1ProductCoverURL();

            // The tier is serialized once. Each URL then gets a fresh copy built from that JSON,
            // so setting the single URL changes neither the original tier nor its other copies.
            String json = value.toJson();

            for (String url : urls) {
                Tier tier = Tier.fromJson(json, Tier.class);

                // remove all
                tier.setStep1ProductCoverURL(null);

                // set single url
                tier.setStep1ProductCoverURL(new String[]{url});

                // push
                tiers.add(tier);
            }
        }

        return tiers.toArray(new Tier[tiers.size()]);
    }
}
