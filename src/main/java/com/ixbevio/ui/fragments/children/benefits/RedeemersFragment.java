/*
 * Shows, in a grid, the users who redeemed one tier of a benefit, fetching them page by page from
 * BenefitService. The benefit and tier travel in the fragment arguments and are read back in
 * setupVariables. setupData then installs the adapter and asks for page 1, and the endless scroll
 * listener asks for later pages as the user scrolls on. The moreData flag is shared by every load:
 * once a page comes back empty, further requests stop until setupData resets it. A failure or an
 * empty result on page 1 shows an error dialog instead of a blank list.
 */
package com.ixbevio.ui.fragments.children.benefits;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Benefit;
import com.ixbevio.models.children.Tier;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.BenefitService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.BenefitRedeemersAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.ui.widget.EndlessScrollListener;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import java.util.List;

public class RedeemersFragment extends BaseListableFragment {

    public final static transient String ARG_BENEFIT = "ARG_NGO";
    public final static transient String ARG_TIER = "ARG_CAUSE";
    public final static transient String ARG_REDEEMERS = "ARG_REDEEMERS";

    private transient List<User> redeemers;

    /**
     * Cleared when a page returns no users; while it is false, loadData returns at once without
     * making a request.
     */
    private transient boolean moreData = true;

    private RelativeLayout loader;

    private Benefit benefit;
    private Tier tier;

    /**
     * Stores the benefit and tier as serializable arguments, so they come back with the arguments
     * if the fragment is re-created.
     */
    public static RedeemersFragment newInstance(Benefit benefit, Tier tier) {
        RedeemersFragment fragment = new RedeemersFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_BENEFIT, benefit);
        args.putSerializable(ARG_TIER, tier);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setup() {
        setTitle(R.string.benefit_redeemers_title);
        super.setup();
    }

    @Override
    protected void setupVariables(View view) {
        super.setupVariables(view);
        loader = view.findViewById(R.id.loader);
        // Relies on the arguments put by newInstance; a fragment built without them has no
        // arguments bundle and fails here.
        benefit = (Benefit) getArguments().getSerializable(ARG_BENEFIT);
        tier = (Tier) getArguments().getSerializable(ARG_TIER);
    }

    @Override
    protected void setupList() {
        super.setupList();
        // Keeps up to ten spare holders of view type 0 for reuse while scrolling.
        list.getRecycledViewPool().setMaxRecycledViews(0, 10);
        list.addOnScrollListener(new EndlessScrollListener((GridLayoutManager) list.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener's page is passed on plus one, so a reported page of 1 asks the
                // service for page 2, because page 1 was already requested by setupData.
                loadData(page+1);
            }
        });
    }

    @Override
    protected void setupData() {
        FragmentActivity context = getActivity();
        // Starts from any redeemers already held, or from an empty array when there are none.
        User[] users = {};
        if (redeemers != null && !redeemers.isEmpty()) {
            users = redeemers.toArray(new User[redeemers.size()]);
        }
        BenefitRedeemersAdapter adapter = new BenefitRedeemersAdapter(context, users);
        // Reset so that a fresh setup can page again even after an earlier list ran out.
        moreData = true;
        adapter.setUnique(true);
        setAdapter(adapter);
        loadData(1);
    }

    private void loadData(int page) {
        if (!moreData) return;

        // Only the first page decides the empty state; a later page that fails or comes back empty
        // leaves the rows already shown.
        final boolean emptyState = page == 1;

        // The loader appears for each request and is hidden first thing in the callback, on
        // failure and success alike.
        ViewUtils.visible(loader);
        BenefitService.shared.getRedeemers(benefit.getId(), tier.getId(), page, new ServiceCallback<User[]>() {
            @Override
            public void onResponse(Exception ex,User[] redeemers) {
                ViewUtils.gone(loader);

                if (ex != null) {
                    AppLog.e(TAG, "Error occurred when find the benefit tier redeemers", ex);
                    AppTracking.error("get_redeemers_500", ex);
                    if (emptyState) {
                        setupEmptyStatus();
                    }
                    return;
                }

                // A null or empty page marks the end of the list: moreData goes false, so later
                // scroll calls do nothing.
                if (redeemers == null || redeemers.length == 0) {
                    moreData = false;
                    if (emptyState) {
                        setupEmptyStatus();
                    }
                    return;
                }

                // New users are added after those already shown rather than replacing them.
                getAdapter().appendAllItems(redeemers);
            }
        });
    }

    /**
     * Shows the generic error dialog with the base class's list callback.
     */
    protected void setupEmptyStatus() {
        DialogUtils.error(getActivity(), new ListableDataDialogCallback());
    }

    @Override
    protected int getColumnCount() {
        return ResourcesUtils.getInteger(getContext(), R.integer.benefits_redeemers_column_count);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_redeemers;
    }

}
