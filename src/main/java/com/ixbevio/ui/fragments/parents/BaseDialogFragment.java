/*
 * Base for dialog fragments that inflate a layout given by the subclass and show it in an untitled
 * window with a transparent background and a shared animation. Dismissal is reported to an
 * optional callback. Subclasses may override setup, which runs on each start, and update, which
 * runs on each resume; both are skipped while the fragment is being removed.
 */
package com.ixbevio.ui.fragments.parents;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.StatelessDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.ui.fragments.parents.callbacks.BaseDialogCallback;

/**
 * Base Dialog Fragment
 */
public abstract class BaseDialogFragment extends StatelessDialogFragment {

    protected final String TAG = getClass().getSimpleName();

    protected static final transient String ARG_CALLBACK = "ARG_CALLBACK";

    /**
     * Stays null unless assigned, and while null, dismissal is not reported.
     */
    protected BaseDialogCallback callback;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResourceId(), container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        animate(dialog);

        dialog.getWindow().setBackgroundDrawable(AppAppearence.EmptyDrawable);
        // This is requested here, before DialogFragment sets the content view, because window
        // features can't be requested once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismissDialog();
                }
            }
        });

        return dialog;
    }

    public void onDismiss(DialogInterface dialog) {
        if (callback != null) {
            callback.onDismissDialog();
        }

        super.onDismiss(dialog);
    }

    public void onStart() {
        super.onStart();

        if (!isRemoving()) {
            setup();
        }
    }

    public void onResume() {
        super.onResume();

        if (!isRemoving()) {
            update();
        }
    }

    /**
     * Any exception from the framework's dismiss is ignored, so callers need no guard around this
     * call.
     */
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Subclasses can override this to use a different window animation.
     */
    protected void animate(Dialog dialog) {
        dialog.getWindow().getAttributes().windowAnimations = R.style.AppTheme_Dialog_Animation;
    }

    protected abstract int getLayoutResourceId();

    protected void setup() {
    }

    protected void update() {
    }

}
