/*
 * Builds an empty-state screen by passing the campaigns image, null in the second position, three
 * strings resolved from resources and the caller's listener to the inherited newInstance.
 */
package com.ixbevio.ui.fragments.children.wallets.transactions.empty;

import com.ixbevio.R;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.ResourcesUtils;

/**
 * Campaigns Transactions Empty Status screen
 */
public class EmptyTransactionCampaignsFragment extends EmptyStatusFragment {

    public static EmptyStatusFragment newInstance(BaseFragment fragment, EmptyStatusOnClickListener listener) {
        // Each string is read when this runs, through the given fragment's context rather than
        // through the new screen.
        return newInstance(R.drawable.img_empty_campaigns, null, ResourcesUtils.getString(fragment.getContext(), R.string.transaction_campaigns_empty_subtitle), ResourcesUtils.getString(fragment.getContext(), R.string.transaction_campaigns_empty_description), ResourcesUtils.getString(fragment.getContext(), R.string.transaction_campaigns_empty_button), listener);
    }

}
