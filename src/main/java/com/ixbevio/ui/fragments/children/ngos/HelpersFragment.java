/*
 * Lists the users who helped an NGO cause in a grid and loads more pages as the list is scrolled.
 * setupData creates the adapter, resets moreData and requests page 1. The scroll listener requests
 * the following pages. Each asynchronous response hides the loader and then appends users, stops
 * paging on an empty page, or shows an error dialog. That dialog appears only when the first page
 * fails or comes back empty.
 */
package com.ixbevio.ui.fragments.children.ngos;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Cause;
import com.ixbevio.models.children.NGO;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.NGOService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.CauseHelpersAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.ui.widget.EndlessScrollListener;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import java.util.List;

/**
 * The helpers fragment of the cause.
 * */
public class HelpersFragment extends BaseListableFragment
{
    public static final transient String ARG_NGO =               "ARG_NGO";
    public static final transient String ARG_CAUSE =             "ARG_CAUSE";
    public static final transient String ARG_HELPERS =           "ARG_HELPERS";

    /**
     * Set to false once a page comes back empty; loadData then ignores every later scroll request
     * until setupData sets it back to true.
     */
    private transient boolean moreData = true;

    /**
     * Progress view shown while a page request is in flight.
     */
    private RelativeLayout loader;
    private NGO ngo;
    private Cause cause;
    private transient List<User> helpers;

    public static HelpersFragment newInstance(final NGO ngo, final Cause cause)
    {
        HelpersFragment fragment = new HelpersFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_NGO, ngo);
        args.putSerializable(ARG_CAUSE, cause);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setup()
    {
        this.setTitle(R.string.ngo_cause_helpers_title);

        super.setup();
    }

    @Override
    protected void setupVariables(final View viewRoot)
    {
        super.setupVariables(viewRoot);

        this.loader = viewRoot.findViewById(R.id.loader);
        this.ngo = (NGO)this.getArguments().getSerializable(ARG_NGO);
        this.cause = (Cause)this.getArguments().getSerializable(ARG_CAUSE);
    }

    @Override
    protected void setupList()
    {
        super.setupList();

        // Caps the recycled view pool for view type 0 at 10 views.
        this.list.getRecycledViewPool().setMaxRecycledViews(0, 10);
        // The cast requires the list's layout manager to be a GridLayoutManager; any other type
        // throws ClassCastException here.
        this.list.addOnScrollListener(new EndlessScrollListener((GridLayoutManager)this.list.getLayoutManager())
        {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount, final RecyclerView view)
            {
                // The listener's page value is shifted up by one before loading, because page 1 is
                // already requested by setupData.
                HelpersFragment.this.loadData(page + 1);
            }
        });
    }

    @Override
    protected void setupData()
    {
        final FragmentActivity activity = this.getActivity();
        // Any helpers already held are copied into the new adapter; otherwise the adapter starts
        // with an empty array.
        final User users[] = this.helpers != null && !this.helpers.isEmpty() ?
            this.helpers.toArray(new User[this.helpers.size()]) : new User[0];
        final CauseHelpersAdapter adapter = new CauseHelpersAdapter(activity, users);

        // Cleared so that a reload can page again after an earlier run reached the end.
        this.moreData = true;
        adapter.setUnique(true);
        this.setAdapter(adapter);
        this.loadData(1);
    }

    private void loadData(final int page)
    {
        if (!this.moreData) return;

        // Only first-page failures and empty first pages reach the error dialog; later pages that
        // fail are just logged and tracked.
        final boolean startup = page == 1;

        ViewUtils.visible(this.loader);
        NGOService.shared.getHelpers(this.ngo.getId(), this.cause.getId(), page,
            new ServiceCallback<User[]>()
        {
            @Override
            public void onResponse(final Exception exception, final User[] helpers)
            {
                // Hidden on every response, including errors, so the loader never stays visible.
                ViewUtils.gone(loader);

                if(exception != null)
                {
                    AppLog.e(TAG, "Error occurred when find the ngo cause helpers", exception);
                    AppTracking.error("get_helpers_500", exception);

                    if (startup) setupEmptyStatus();

                    return;
                }

                if (helpers == null || helpers.length == 0)
                {
                    // An empty or null page marks the end of the data, so further scrolling
                    // requests nothing.
                    moreData = false;

                    if (startup) setupEmptyStatus();

                    return;
                }

                // New users are appended after the ones already shown, not replacing them.
                getAdapter().appendAllItems(helpers);
            }
        });
    }

    protected void setupEmptyStatus()
    {
        // Error dialog using the base class callback for listable data.
        DialogUtils.error(this.getActivity(), new ListableDataDialogCallback());
    }

    /**
     * Devuelve el valor del numero de columnas.
     * */
    @Override
    protected int getColumnCount() { return ResourcesUtils.getInteger(this.getContext(), R.integer.cause_helpers_column_count); }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_helpers;
    }
}
