/*
 * Shows a congratulations dialog built from the parent dialog's argument keys and runs full-screen
 * confetti over it while it is visible. onResume schedules updateConfetti one second later.
 * updateConfetti retries every 200 ms while the view is missing, then builds the confetti or
 * restarts it. The destroyed flag, set by onStop and onDestroy and cleared by onResume, stops
 * pending delayed calls from starting confetti on a hidden dialog.
 */
package com.ixbevio.ui.fragments.children.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.github.jinatonic.confetti.ConfettiManager;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.utils.AsyncUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

public final class BonusDialogFragment extends DialogFragment
{
    /**
     * Built lazily in updateConfetti and released in onStop, so each visible period gets its own
     * manager.
     */
    private transient ConfettiManager confettiManager;
    private transient boolean destroyed;
    /**
     * Counts retries made while the view is missing; once it reaches 10, updateConfetti does
     * nothing more.
     */
    private transient int attempts;

    public BonusDialogFragment()
    {
        this.destroyed = false;
        this.attempts = 0;
    }

    public static BonusDialogFragment newInstance(Context context, String subtitle, String description, String button, final DialogFragment.DialogCallback callback)
    {
        BonusDialogFragment dialog;
        Bundle args;

        dialog = new BonusDialogFragment();
        args = new Bundle();

        // The title is always the congratulations text from resources; callers choose only the
        // subtitle, description and button.
        args.putString(ARG_TITLE, ResourcesUtils.getString(context, R.string.dialog_congratulations));
        args.putString(ARG_SUBTITLE, subtitle);

        if(description != null)
        {
            args.putString(ARG_DESCRIPTION, description);
        }

        args.putString(ARG_ANIMATION, "animations/ixbevio.json");
        args.putString(ARG_BUTTON, button);
        // The callback goes into the bundle as a Serializable, like the other arguments.
        args.putSerializable(ARG_CALLBACK, callback);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Cleared here, so the confetti stopped by onStop starts again.
        destroyed = false;

        AsyncUtils.delay(1000L, new Runnable()
        {
            @Override
            public void run()
            {
                updateConfetti();
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Setting this stops pending delayed calls from starting confetti. onResume clears it.
        destroyed = true;

        if(confettiManager != null)
        {
            // Nulling the manager after terminate makes the next updateConfetti build a new one.
            confettiManager.terminate();
            confettiManager = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void setupInformation()
    {
        super.setupInformation();

        // Runs only when newInstance stored a description, since a null description leaves the key
        // out.
        if(getArguments().containsKey(ARG_DESCRIPTION))
        {
            txtDescription.setTypeface(AppAppearence.getTypeface(getContext(), 2, txtDescription.getTypeface()));
        }
    }

    protected void updateConfetti()
    {
        ViewGroup view;

        view = (ViewGroup) getView();

        // The first call comes 1000 ms after onResume, and nine 200 ms retries put the last real
        // attempt at about 2.8 seconds; the tenth retry returns here.
        if(this.destroyed || this.attempts >= 10)
        {
            return;
        }

        // View not available yet, retry shortly
        if(view == null)
        {
            ++this.attempts;
            AsyncUtils.delay(200L, new Runnable()
            {
                @Override
                public void run()
                {
                    updateConfetti();
                }
            });

            return;
        }

        if(confettiManager == null)
        {
            confettiManager = ViewUtils.confettiFullScreen(ViewUtils.confettiNormal(getContext(), view));

            if(confettiManager != null)
            {
                // The longest possible emission duration keeps confetti falling until onStop
                // terminates the manager.
                confettiManager.setEmissionDuration(Long.MAX_VALUE);
                confettiManager.animate();
            }
        }
        else
        {
            // An existing manager is simply animated again rather than rebuilt.
            confettiManager.animate();
        }
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_dialog_bonus;
    }
}
