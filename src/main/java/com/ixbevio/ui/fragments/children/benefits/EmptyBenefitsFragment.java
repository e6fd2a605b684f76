/*
 * Supplies the empty state for gifts. newInstance returns a base empty-status fragment filled with
 * the empty-gifts image and no title, plus subtitle, description and button text resolved through
 * the given fragment's context. The listener handles the button.
 */
package com.ixbevio.ui.fragments.children.benefits;

import com.ixbevio.R;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.ResourcesUtils;

public class EmptyBenefitsFragment extends EmptyStatusFragment {

    // ----- Factory ----------------------------------------------------------------

    public static EmptyStatusFragment newInstance(
                                                                        BaseFragment fragment,
                                                        EmptyStatusOnClickListener listener
    ) {
        // The given fragment's context resolves all three strings, so that fragment should be
        // attached when this is called.
        return EmptyStatusFragment.newInstance(
            R.drawable.img_empty_gifts,
            null,
            ResourcesUtils.getString(fragment.getContext(), R.string.gift_empty_subtitle),
            ResourcesUtils.getString(fragment.getContext(), R.string.gift_empty_description),
            ResourcesUtils.getString(fragment.getContext(), R.string.gift_empty_button),
            listener
        );
    }

}
