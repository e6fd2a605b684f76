/*
 * Second tutorial page; it supplies only its layout, and the animation and transforms come from
 * TutorialPageFragment.
 */
package com.ixbevio.ui.fragments.children.app;

import com.ixbevio.R;

public class TutorialPage2Fragment extends TutorialPageFragment {

    public TutorialPage2Fragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_page_2;
    }
}
