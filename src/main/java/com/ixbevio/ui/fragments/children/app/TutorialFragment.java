/*
 * Hosts a four-page, non-looping sliding tutorial whose pages are TutorialPageFragment subclasses,
 * built and cached by a nested provider. onCreate registers this fragment as its own page-change
 * listener and fills the page colour array. provideTutorialOptions then hands the colours, page
 * count and provider to the library builder. On each page change the new page's animation starts,
 * the previous page's animation is reset, and the indicator fades out on the last page and back in
 * on the others.
 */
package com.ixbevio.ui.fragments.children.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cleveroad.slidingtutorial.IndicatorOptions;
import com.cleveroad.slidingtutorial.OnTutorialPageChangeListener;
import com.cleveroad.slidingtutorial.TutorialOptions;
import com.cleveroad.slidingtutorial.TutorialPageProvider;
import com.cleveroad.slidingtutorial.TutorialSupportFragment;
import com.ixbevio.R;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

public class TutorialFragment extends TutorialSupportFragment implements OnTutorialPageChangeListener {

    /**
     * TOTAL_PAGES sizes the provider cache and the page count; ACTUAL_PAGES_COUNT sizes the colour
     * array and the modulo in providePage. Both are 4, which keeps every cache index in range.
     */
    private static final int TOTAL_PAGES = 4;
    private static final int ACTUAL_PAGES_COUNT = 4;
    private int[] pagesColors;
    /**
     * -1 means no page has been shown yet, so the first change has no page to hide.
     */
    private int previousPage = -1;
    /**
     * One provider per tutorial, so its page cache lives as long as this fragment (kept across
     * rotation) and a tutorial opened again builds new pages.
     */
    private final TutorialPageProvider<Fragment> pageProvider = new TutorialPagerProvider();

    public TutorialFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addOnTutorialPageChangeListener(this);

        setup();
    }

    public void setup(){

        // Calls after the first keep the existing array instead of rebuilding it.
        if (pagesColors == null) {

            Context context = getContext();

            // One colour per page, indexed by page position, each built by
            // ResourcesUtils.getColorByHex from a hex string and a colour resource.
            pagesColors = new int[ACTUAL_PAGES_COUNT];
            pagesColors[0] = ResourcesUtils.getColorByHex(context, "#00E4FF", R.color.colorPrimary);
            pagesColors[1] = ResourcesUtils.getColorByHex(context, "#00E9FF", R.color.turqoiseDark);
            pagesColors[2] = ResourcesUtils.getColorByHex(context, "#00F0FE", R.color.turqoise);
            pagesColors[3] = ResourcesUtils.getColorByHex(context, "#00FEFC", R.color.turqoiseLight);
        }
    }

    @Override
    protected TutorialOptions provideTutorialOptions() {

        Context context = getContext();

        // Infinite scroll is off, so the pager has a fixed first and last page.
        return newTutorialOptionsBuilder(context)
                .setUseInfiniteScroll(false)
                .setPagesColors(pagesColors)
                .setPagesCount(TOTAL_PAGES)
                .setTutorialPageProvider(pageProvider)
                .setIndicatorOptions(IndicatorOptions.newBuilder(context)
                        .setElementSizeRes(R.dimen.m1_25)
                        .setElementSpacingRes(R.dimen.content_spacing_tiny)
                        .setElementColorRes(R.color.grayDark)
                        .setSelectedElementColorRes(R.color.colorPrimary)
                        .build())
                .build();
    }

    @Override
    public void onPageChanged(int page) {

        // The indicator is found in this fragment's view under the same id that getIndicatorResId
        // returns.
        View indicator = getView().findViewById(getIndicatorResId());

        ((TutorialPageFragment) getPage(page)).onShowTutorial();

        // Skipped on the first change; otherwise the previous page's animation is paused and
        // rewound.
        if (previousPage != -1) {
            ((TutorialPageFragment) getPage(previousPage)).onHideTutorial();
        }
        previousPage = page;

        // Index 3 is the fourth and last page, which holds the button that leaves the tutorial, so
        // the indicator is hidden only there.
        if (page != 3) {
            // The isShown checks stop a fade (200 ms) from restarting when the indicator is
            // already in the target state.
            if (!indicator.isShown()) {
                ViewUtils.fadeIn(indicator, 200);
            }
        } else {
            if (indicator.isShown()) {
                ViewUtils.fadeOut(indicator, 200);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_pager;
    }

    @Override
    protected int getIndicatorResId() {
        return R.id.indicator;
    }

    /*
     * Tutorial Provider
     */

    private static final class TutorialPagerProvider implements TutorialPageProvider<Fragment> {

        /**
         * Cache of built pages, so each position keeps one instance for as long as this provider
         * lives.
         */
        private Fragment[] fragments = new Fragment[TOTAL_PAGES];

        @Override
        public Fragment providePage(int position) {
            Fragment fragment = fragments[position];

            if (fragment != null) {
                return fragment;
            }

            // With both counts at 4, actualPosition equals position; for example position 2 gives
            // TutorialPage3Fragment.
            int actualPosition = position % ACTUAL_PAGES_COUNT;

            switch (actualPosition) {
                case 0:
                    fragment = new TutorialPage1Fragment();
                    break;
                case 1:
                    fragment = new TutorialPage2Fragment();
                    break;
                case 2:
                    fragment = new TutorialPage3Fragment();
                    break;
                case 3:
                    fragment = new TutorialPage4Fragment();
                    break;
                default:
                    throw new IllegalArgumentException("Unknown position: " + actualPosition);
            }

            // Stored under actualPosition, which equals position here, so the next request for
            // that position is served from the cache.
            fragments[actualPosition] = fragment;
            return fragment;
        }
    }
}
