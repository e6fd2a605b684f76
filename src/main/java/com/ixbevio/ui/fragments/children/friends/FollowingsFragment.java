/*
 * Lists the accounts a user follows in a paged grid that grows as the user scrolls. The user is
 * read from the arguments and used for the title and every request. setupData creates the adapter
 * and requests page 1, and the endless scroll listener requests each later page through loadData.
 * moreData is switched off by the first empty page and reset by setupData. A failure on page 1
 * opens an error dialog, while failures on later pages are only logged and tracked.
 */
package com.ixbevio.ui.fragments.children.friends;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.Friend;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.adapters.children.FollowingsAdapter;
import com.ixbevio.ui.fragments.parents.BaseListableFragment;
import com.ixbevio.ui.widget.EndlessScrollListener;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import java.util.List;

public class FollowingsFragment extends BaseListableFragment {

    public static final transient String ARG_FOLLOWINGS = "ARG_FOLLOWINGS";
    public static final transient String ARG_USER = "ARG_USER";

    private RelativeLayout loader;

    /**
     * When non-empty, it seeds the adapter in setupData; when null or empty, the adapter starts
     * with no items.
     */
    private transient List<Friend> followings;
    private User user;

    /**
     * Cleared once an empty page arrives, so no more pages are requested.
     */
    private transient boolean moreData = true;

    public static FollowingsFragment newInstance(User user) {
        FollowingsFragment fragment = new FollowingsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_followings;
    }

    @Override
    protected void setup() {
        super.setup();
        // Relies on setupVariables having already read user from the arguments.
        setTitle(ResourcesUtils.getString(getContext(), R.string.friend_title, user.getFirstName(user.getName())));
    }

    @Override
    protected void setupVariables(View view) {
        super.setupVariables(view);
        loader = view.findViewById(R.id.loader);
        user = (User) getArguments().getSerializable(ARG_USER);
    }

    @Override
    protected void setupList() {
        super.setupList();
        // Keeps at most 10 recycled views of view type 0.
        list.getRecycledViewPool().setMaxRecycledViews(0, 10);
        list.addOnScrollListener(new EndlessScrollListener((GridLayoutManager) list.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // One is added to the listener's page because page 1 is loaded by setupData.
                loadData(page + 1);
            }
        });
    }

    @Override
    protected void setupData() {
        FragmentActivity context = getActivity();
        boolean isEmptyArray = followings == null || followings.isEmpty();
        FollowingsAdapter adapter = new FollowingsAdapter(context,
                isEmptyArray ? new Friend[0] : followings.toArray(new Friend[followings.size()]));
        // Resetting here lets paging resume when the data is set up again.
        moreData = true;
        adapter.setUnique(true);
        setAdapter(adapter);

        loadData(1);
    }

    private void loadData(int page) {
        // After one empty page, no further requests are made until the next data setup.
        if (!moreData) {
            return;
        }
        // Only a page-1 error opens the error dialog, so items from earlier pages stay on screen.
        final boolean emptyState = (page == 1);

        ViewUtils.visible(loader);
        UserService.shared.getFollowings(user.getId(), page, new ServiceCallback<Friend[]>() {
            @Override
            public void onResponse(Exception ex, Friend[] result) {
                // The loader is hidden on every response, whether it failed, was empty or had
                // items.
                ViewUtils.gone(loader);
                if (ex != null) {
                    AppLog.e(TAG, "Error occurred when find the followings", ex);
                    AppTracking.error("get_followings_500", ex);
                    if (emptyState) {
                        setupEmptyStatus();
                    }
                } else if (result == null || result.length == 0) {
                    // A null or empty page is taken as the end of the list.
                    moreData = false;
                } else {
                    // Items from each page are appended after those already shown.
                    getAdapter().appendAllItems(result);
                }
            }
        });
    }

    protected void setupEmptyStatus() {
        // The error dialog uses ListableDataDialogCallback from the base class.
        DialogUtils.error(getActivity(), new ListableDataDialogCallback());
    }

    @Override
    protected int getColumnCount() {
        // The column count comes from an integer resource, so it can change by device
        // configuration.
        return ResourcesUtils.getInteger(getContext(), R.integer.friends_followings_column_count);
    }
}
