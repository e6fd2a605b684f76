/*
 * Builds an empty-state screen by passing the friends image, null in the second position, three
 * strings resolved from resources and the caller's listener to the inherited newInstance.
 */
package com.ixbevio.ui.fragments.children.wallets.transactions.empty;

import android.content.Context;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.ui.fragments.children.commons.EmptyStatusFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;

/**
 * Friends Transactions Empty Status screen
 */
public class EmptyTransactionFriendsFragment extends EmptyStatusFragment {

    public static EmptyStatusFragment newInstance(BaseFragment fragment, EmptyStatusOnClickListener listener) {
        // The caller's context is read once and reused for all three lookups.
        Context context = fragment.getContext();

        // The description is a format string that receives the invite balance constant, first
        // formatted by NumberUtils.formatBalance.
        return newInstance(R.drawable.img_empty_friends, null, ResourcesUtils.getString(context, R.string.transaction_friends_empty_subtitle), ResourcesUtils.getString(context, R.string.transaction_friends_empty_description, NumberUtils.formatBalance(AppConstants.Friend.BALANCE_FOR_INVITE)), ResourcesUtils.getString(context, R.string.transaction_friends_empty_button), listener);
    }

}
