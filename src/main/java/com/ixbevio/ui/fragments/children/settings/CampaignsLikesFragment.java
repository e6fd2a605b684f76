/*
 * Shows the campaigns the user has liked, fetched asynchronously from CampaignService. On success
 * the list gets an adapter. An empty result hides the list and pushes an empty-status fragment
 * into a frame. On failure an error dialog is shown, unless the fragment is already being removed,
 * in which case it calls popFragment instead. setupVariables must have found the empty-status
 * frame before setupEmptyStatus can make it visible.
 */
package com.ixbevio.ui.fragments.children.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.CampaignsLikesAdapter;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.empty.EmptyTransactionCampaignsFragment;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;

/**
 * The campaigns with likes fragment.
 * */
public class CampaignsLikesFragment extends BaseListableFragment
{
    /**
     * Container for the empty-status fragment; made visible only when no campaigns come back.
     */
    private FrameLayout layEmptyStatus;

    public static CampaignsLikesFragment newInstance()
    {
        CampaignsLikesFragment fragment = new CampaignsLikesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setup()
    {
        this.setTitle(R.string.campaigns_likes_title);
        super.setup();
    }

    @Override
    protected void setupVariables(final View viewRoot)
    {
        super.setupVariables(viewRoot);

        this.layEmptyStatus = viewRoot.findViewById(R.id.frame_empty_status);
    }

    @Override
    protected void setupData()
    {
        final FragmentActivity context = this.getActivity();

        AppLoader.start(context);
        CampaignService.shared.getAllLikes(new ServiceCallback<Campaign[]>()
        {
            @Override
            public void onResponse(final Exception exception, final Campaign[] campaigns)
            {
                // Stopped before any branch, so the loader ends on error, empty and success alike.
                AppLoader.stop();

                if(exception != null)
                {
                    AppLog.e(TAG, "Error occurred when find the likes campaigns", exception);
                    AppTracking.error("get_likes_campaigns_500", exception);

                    // While the fragment is being removed no dialog is shown; the error path pops
                    // the fragment instead.
                    if(!isRemoving()) DialogUtils.error(context, new ListableDataDialogCallback());
                    else
                    {
                        popFragment();
                    }

                    return;
                }

                // A null array and a zero-length array both count as having no liked campaigns.
                if(campaigns == null || campaigns.length == 0)
                {
                    setupEmptyStatus();
                    return;
                }

                setAdapter(new CampaignsLikesAdapter(context, campaigns));
            }
        });
    }

    /**
     * Setup the empty status.
     * */
    private void setupEmptyStatus()
    {
        // The list is hidden and the frame shown before the empty-status fragment is pushed into
        // that frame.
        this.hideCampaigns();

        // Pushed under the tag "empty_status" into frame_empty_status. Its click handler calls
        // this fragment's popFragment.
        this.pushFragment(EmptyTransactionCampaignsFragment.newInstance(this, new EmptyStatusFragment.EmptyStatusOnClickListener()
            {
                @Override
                public void onClick(final View view)
                {
                    popFragment();
                }
            }),
            R.id.frame_empty_status, "empty_status");
    }

    private void hideCampaigns()
    {
        this.list.setVisibility(View.GONE);
        this.layEmptyStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Devuelve el valor del numero de columnas.
     * */
    @Override
    protected int getColumnCount() { return ResourcesUtils.getInteger(this.getContext(), R.integer.campaigns_likes_column_count); }

    @Override
    protected int getLayout()
    {
        // This layout must contain frame_empty_status, which setupVariables looks up.
        return R.layout.fragment_campaigns_likes;
    }
}
