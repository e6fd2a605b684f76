/*
 * Supplies the empty state that BenefitsGamesFragment pushes when no games load. It is a base
 * empty-status fragment with the empty-games image and no title, plus subtitle, description and
 * button text resolved through the given fragment's context.
 */
package com.ixbevio.ui.fragments.children.benefits;

import com.ixbevio.R;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.ResourcesUtils;

public class EmptyBenefitsGamesFragment extends EmptyStatusFragment {

    // ----- Factory ----------------------------------------------------------------

    public static EmptyStatusFragment newInstance(
                                                                        BaseFragment fragment,
                                                        EmptyStatusOnClickListener listener
    ) {
        // The listener passed in handles the button; in BenefitsGamesFragment it pops this
        // fragment again.
        return EmptyStatusFragment.newInstance(
            R.drawable.img_empty_games,
            null,
            ResourcesUtils.getString(fragment.getContext(), R.string.game_empty_subtitle),
            ResourcesUtils.getString(fragment.getContext(), R.string.game_empty_description),
            ResourcesUtils.getString(fragment.getContext(), R.string.game_empty_button),
            listener
        );
    }

}
