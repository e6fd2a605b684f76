/*
 * Shows an empty-state screen: an image, a page title, a subtitle, a description and an optional
 * action button, all taken from the argument bundle that newInstance builds. onCreateView binds
 * the views and takes the click callback out of the arguments. setup then fills the image, the
 * texts and the button, in that order, from the same bundle. The button is shown and wired only
 * when a button title was given, because that title alone decides the stored enabled flag.
 */
package com.ixbevio.ui.fragments.children.commons;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.ui.fragments.parents.BaseFragment;

import java.io.Serializable;

public class EmptyStatusFragment extends BaseFragment
{
    /**
     * Bundle keys shared by newInstance, which writes them, and by onCreateView and the setup
     * steps, which read them back.
     */
    protected static final transient String ARG_IMAGE = "ARG_IMAGE";
    protected static final transient String ARG_TITLE = "ARG_TITLE";
    protected static final transient String ARG_SUBTITLE = "ARG_SUBTITLE";
    protected static final transient String ARG_DESCRIPTION = "ARG_DESCRIPTION";
    protected static final transient String ARG_IS_BUTTON_ENABLED = "ARG_IS_BUTTON_ENABLED";
    protected static final transient String ARG_BUTTON_TITLE = "ARG_BUTTON_TITLE";
    protected static final transient String ARG_BUTTON_CALLBACK = "ARG_BUTTON_CALLBACK";

    protected ImageView imgStatus;
    protected TextView txtSubtitle;
    protected TextView txtDescription;
    protected Button btnSubmit;

    /**
     * Kept in a field because the arguments lose the callback in onCreateView; setupActions
     * attaches this copy to the button.
     */
    protected EmptyStatusFragment.EmptyStatusOnClickListener callback;

    /**
     * Builds a fragment with no button: the null button title makes the enabled flag false.
     */
    public static EmptyStatusFragment newInstance(int image, String title, String subtitle, String description)
    {
        return newInstance(image, title, subtitle, description, null, null);
    }

    public static EmptyStatusFragment newInstance(int image, String title, String subtitle, String description, String buttonTitle, EmptyStatusFragment.EmptyStatusOnClickListener callback)
    {
        EmptyStatusFragment fragment = new EmptyStatusFragment();
        Bundle args = new Bundle();
        // A null title turns the button off even when a callback is passed; in that case neither
        // the title nor the callback is stored.
        boolean isButtonEnabled = buttonTitle != null;

        args.putInt(ARG_IMAGE, image);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        args.putString(ARG_DESCRIPTION, description);
        args.putBoolean(ARG_IS_BUTTON_ENABLED, isButtonEnabled);

        if(isButtonEnabled)
        {
            args.putString(ARG_BUTTON_TITLE, buttonTitle);
            // Stored as a Serializable, which is why the listener interface extends it.
            args.putSerializable(ARG_BUTTON_CALLBACK, callback);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View            view;
        Bundle          args;

        view = inflater.inflate(R.layout.fragment_empty_status, container, false);
        args = getArguments();

        imgStatus = view.findViewById(R.id.img_status);
        txtSubtitle = view.findViewById(R.id.txt_subtitle);
        txtDescription = view.findViewById(R.id.txt_description);
        btnSubmit = view.findViewById(R.id.btn_submit);
        // The callback is read once here and then removed from the arguments. A later onCreateView
        // on the same arguments reads null, so it keeps the callback read first.
        if(this.callback == null)
        {
            this.callback = (EmptyStatusFragment.EmptyStatusOnClickListener) args.get(EmptyStatusFragment.ARG_BUTTON_CALLBACK);
        }
        args.remove(EmptyStatusFragment.ARG_BUTTON_CALLBACK);

        return view;
    }

    @Override
    protected void setup()
    {
        setupImage();
        setupInformation();
        setupActions();
    }

    private void setupImage()
    {
        imgStatus.setImageResource(getArguments().getInt(ARG_IMAGE));
    }

    private void setupInformation()
    {
        Context     context;
        Bundle      args;

        context = getContext();
        args = getArguments();

        // A missing title leaves the current title as it is instead of clearing it.
        if(args.getString(ARG_TITLE) != null)
        {
            setTitle(args.getString(ARG_TITLE));
        }

        // Subtitle and description are applied even when they are null; only the title is skipped
        // when absent.
        AppAppearence.apply(context, txtSubtitle, args.getString(ARG_SUBTITLE), AppAppearence.FONT_NORMAL);
        AppAppearence.apply(context, txtDescription, args.getString(ARG_DESCRIPTION), AppAppearence.FONT_NORMAL);
    }

    private void setupActions()
    {
        Bundle      args;

        args = getArguments();

        // With the flag false, the button's visibility and listener stay as the layout defines
        // them.
        if(!args.getBoolean(ARG_IS_BUTTON_ENABLED))
        {
            return;
        }

        btnSubmit.setVisibility(View.VISIBLE);
        AppAppearence.apply(getContext(), btnSubmit, args.getString(ARG_BUTTON_TITLE), AppAppearence.FONT_NORMAL);
        // If newInstance got a button title but a null callback, this sets a null listener, so the
        // button does nothing on click.
        btnSubmit.setOnClickListener(this.callback);
    }

    /**
     * Joins a click listener with Serializable so one object can both handle button taps and
     * travel in the argument Bundle.
     */
    public interface EmptyStatusOnClickListener extends View.OnClickListener, Serializable
    {
    }
}
