/*
 * Shows two tabs, followers and followings, for one user, which defaults to the session user.
 * onCreateView binds the tab strip and the pager and reads the user from the arguments. setup then
 * sets the title, fills the pager and links the tabs to it, in that order.
 */
package com.ixbevio.ui.fragments.children.friends;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.User;
import com.ixbevio.ui.adapters.children.TabPagerAdapter;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.ResourcesUtils;

public class FriendsFragment extends BaseFragment {

    private ViewPager pager;
    private TabLayout tabs;
    private static final String ARG_USER = "ARG_USER";
    private User user;

    public static FriendsFragment newInstance() {
        // Takes the user from AppSession, so it should be called only when a session user exists.
        return newInstance(AppSession.getUser());
    }

    public static FriendsFragment newInstance(User user) {
        FriendsFragment fragment = new FriendsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        tabs = view.findViewById(R.id.tabs);
        pager = view.findViewById(R.id.pager);
        user = (User) getArguments().getSerializable(ARG_USER);
        return view;
    }

    @Override
    protected void setup() {
        super.setup();
        // user is set in onCreateView, so that must have run before setup.
        setTitle(ResourcesUtils.getString(getContext(), R.string.friend_title, user.getFirstName(user.getName())));
        setupPager();
        setupTabs();
    }

    private void setupPager() {
        // The tab pages are child fragments, so they are managed by the child fragment manager.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(FollowersFragment.newInstance(user),
                ResourcesUtils.getStringHtml(getContext(), R.string.friend_followers));
        adapter.addFragment(FollowingsFragment.newInstance(user),
                ResourcesUtils.getStringHtml(getContext(), R.string.friend_followings));
        pager.setAdapter(adapter);
    }

    private void setupTabs() {
        // Runs after the pager has its adapter, so each tab takes its HTML-styled title from that
        // adapter.
        tabs.setupWithViewPager(pager);
    }

}
