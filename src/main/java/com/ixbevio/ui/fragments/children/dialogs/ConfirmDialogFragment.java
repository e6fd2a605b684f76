/*
 * Shows a confirmation dialog: the base dialog's title, subtitle, optional description, animation
 * and submit button, plus a cancel button. newInstance always uses the localized confirm title and
 * the default animation, and it stores both callbacks in the arguments. setupActions reads the
 * cancel callback back, and a cancel tap notifies it before the dialog dismisses.
 */
package com.ixbevio.ui.fragments.children.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.ui.fragments.parents.callbacks.BaseDialogCallback;
import com.ixbevio.utils.ResourcesUtils;

public class ConfirmDialogFragment extends DialogFragment {
    /**
     * Argument keys for the cancel callback and the cancel button label, added to the keys defined
     * in DialogFragment.
     */
    protected final static transient String ARG_CALLBACK_CANCEL = "ARG_CALLBACK_CANCEL";
    protected final static transient String ARG_BUTTON_CANCEL = "ARG_BUTTON_CANCEL";

    //region Views

    private Button btnCancel;

    //endregion

    protected BaseDialogCallback callbackCancel;

    /**
     * The description key is added only when the description is non-null, so the base dialog hides
     * that text otherwise. Both callbacks are stored whether or not they are null.
     */
    public static ConfirmDialogFragment newInstance(Context context, String subtitle, String description, String button, String buttonCancel, DialogCallback callback, DialogCallback callbackCancel) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();

        Bundle extras = new Bundle();

        extras.putString(ARG_TITLE, ResourcesUtils.getString(context, R.string.dialog_confirm));
        extras.putString(ARG_SUBTITLE, subtitle);

        if (description != null) {
            extras.putString(ARG_DESCRIPTION, description);
        }

        extras.putString(ARG_ANIMATION, "animations/ixbevio.json");
        extras.putString(ARG_BUTTON, button);
        extras.putString(ARG_BUTTON_CANCEL, buttonCancel);

        extras.putSerializable(ARG_CALLBACK, callback);
        extras.putSerializable(ARG_CALLBACK_CANCEL, callbackCancel);

        fragment.setArguments(extras);

        return fragment;
    }

    //region Overrides

    @Override
    protected void setupVariables() {
        super.setupVariables();

        View view = getView();

        btnCancel = view.findViewById(R.id.btn_cancel);
    }

    @Override
    protected void setupActions() {
        super.setupActions();

        // The cancel callback is cast to DialogCallback, so onSubmitTapped is the hook that
        // reports a cancel.
        callbackCancel = (DialogCallback) getArguments().get(ARG_CALLBACK_CANCEL);

        AppAppearence.apply(getContext(), btnCancel, getArguments().getString(ARG_BUTTON_CANCEL), AppAppearence.FONT_NORMAL);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel callback is notified first, and the dialog dismisses whether or not a
                // callback exists.
                if (callbackCancel != null) {
                    ((DialogCallback) callbackCancel).onSubmitTapped();
                }

                dismiss();
            }
        });
    }

    //endregion

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_dialog_confirm;
    }
}
