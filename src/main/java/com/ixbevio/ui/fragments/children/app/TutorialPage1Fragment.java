/*
 * First tutorial page; it supplies only its layout, and the animation and transforms come from
 * TutorialPageFragment.
 */
package com.ixbevio.ui.fragments.children.app;

import com.ixbevio.R;

public class TutorialPage1Fragment extends TutorialPageFragment {

    public TutorialPage1Fragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_page_1;
    }
}
