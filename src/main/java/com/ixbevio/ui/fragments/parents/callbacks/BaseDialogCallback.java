/*
 * Holds a FragmentManager so a dialog callback can close whichever dialog fragment sits under the
 * tag "dialog". By default, onDismissDialog does that forced close.
 */
package com.ixbevio.ui.fragments.parents.callbacks;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;

public abstract class BaseDialogCallback implements Serializable {

    protected FragmentManager manager;

    public BaseDialogCallback(FragmentManager manager) {
        this.manager = manager;
    }

    public void onDismissDialog() {
        forceDismiss();
    }

    protected void forceDismiss() {
        try {
            // If the tag is missing, nothing happens. A failed cast or any other exception is
            // swallowed, and dismissAllowingStateLoss still closes the dialog after the host has
            // saved its state.
            DialogFragment fragment = (DialogFragment) manager.findFragmentByTag("dialog");
            if(fragment != null) {
                fragment.dismissAllowingStateLoss();
            }
        } catch(Exception e) {}
    }
}
