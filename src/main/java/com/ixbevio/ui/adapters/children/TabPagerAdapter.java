/*
 * Pager adapter that serves fragments and tab titles from two parallel lists filled by
 * addFragment. Each call to addFragment appends to both lists, so each index pairs a fragment with
 * its title. The pager reads the page count, the fragments and the titles by that index.
 */
package com.ixbevio.ui.adapters.children;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixbevio.ui.fragments.parents.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;
    private final List<CharSequence> titles;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);

        fragments = new ArrayList<>();
        titles = new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        // An index outside the added fragments throws IndexOutOfBoundsException from the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Adds the fragment and its title together, which keeps the two lists the same length for
     * getPageTitle.
     */
    public void addFragment(BaseFragment fragment, CharSequence title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
