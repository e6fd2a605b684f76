/*
 * Builds the empty-state view for the gifts list. It passes a fixed image, no title, and subtitle,
 * description and button texts to the base factory, together with the caller's listener for the
 * button.
 */
package com.ixbevio.ui.fragments.children.gifts;

import com.ixbevio.R;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.ResourcesUtils;

/*
 * Uso: 
 *   Como vista del estado vacío en GiftsFragment.
 */
public class EmptyGiftsFragment extends EmptyStatusFragment {

    /* ==================================================================================
     * Constructor
     * ================================================================================== */

    /**
     * Construye una nueva instancia de la vista.
     */
    public static EmptyStatusFragment newInstance(BaseFragment fragment, EmptyStatusOnClickListener listener) {
        // The second argument is null, so this empty state has no title. The given fragment is
        // used only for its context, which supplies the three localized strings.
        return newInstance(
                R.drawable.img_empty_gifts,
                null,
                ResourcesUtils.getString(fragment.getContext(), R.string.gift_empty_subtitle),
                ResourcesUtils.getString(fragment.getContext(), R.string.gift_empty_description),
                ResourcesUtils.getString(fragment.getContext(), R.string.gift_empty_button),
                listener
        );
    }

}
