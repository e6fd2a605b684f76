/*
 * Shows a generic dialog with a title, a subtitle, an optional description, an optional image, a
 * Lottie animation and one submit button. The factory methods put these values into an arguments
 * Bundle and leave out the optional keys when a value is absent. setup then finds the views, plays
 * the animation, fills the text, shows or hides the image and wires the button, in that order.
 * Whether each optional key is present decides whether its view is shown.
 */
package com.ixbevio.ui.fragments.children.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.ui.fragments.parents.BaseDialogFragment;
import com.ixbevio.ui.fragments.parents.callbacks.BaseDialogCallback;
import com.ixbevio.utils.ResourcesUtils;

public class DialogFragment extends BaseDialogFragment {
    /**
     * Argument keys shared with subclasses; ARG_CALLBACK comes from the base class.
     */
    protected final static transient String ARG_TITLE = "ARG_TITLE";
    protected final static transient String ARG_IMAGE = "ARG_IMAGE";
    protected final static transient String ARG_SUBTITLE = "ARG_SUBTITLE";
    protected final static transient String ARG_DESCRIPTION = "ARG_DESCRIPTION";
    protected final static transient String ARG_BUTTON = "ARG_BUTTON";
    protected final static transient String ARG_ANIMATION = "ARG_ANIMATION";

    //region Nested

    public abstract static class DialogCallback extends BaseDialogCallback {
        /**
         * The FragmentManager is handed to the base callback, and onSubmitTapped is called when
         * the submit button is tapped.
         */
        public DialogCallback(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public abstract void onSubmitTapped();
    }

    //endregion

    //region Views

    protected LottieAnimationView imgAnimation;
    protected TextView txtTitle;
    protected TextView txtSubtitle;
    protected TextView txtDescription;
    protected ImageView img;

    protected Button btnSubmit;

    //endregion

    public static DialogFragment newInfoInstance(Context context, String title, String subtitle, String description, String button, DialogCallback callback) {
        // Info dialogs use the caller's title, the default animation and no image.
        return newInstance(title, subtitle, description, button, "animations/ixbevio.json", -1, callback);
    }

    public static DialogFragment newThankYouInstance(Context context, String subtitle, String description, String button, DialogCallback callback) {
        // The thank-you, congratulation and error variants take their title from string resources,
        // and only the error variant uses the error animation.
        return newInstance(ResourcesUtils.getString(context, R.string.dialog_thank_you), subtitle, description, button, "animations/ixbevio.json", -1, callback);
    }

    public static DialogFragment newCongratulationInstance(Context context, String subtitle, String description, String button, DialogCallback callback) {
        return newInstance(ResourcesUtils.getString(context, R.string.dialog_congratulations), subtitle, description, button, "animations/ixbevio.json", -1, callback);
    }

    public static DialogFragment newErrorInstance(Context context, String subtitle, String description, String button, DialogCallback callback) {
        return newInstance(ResourcesUtils.getString(context, R.string.dialog_error), subtitle, description, button, "animations/error.json", -1, callback);
    }

    /**
     * The value -1 for image means no image. A null description, an image of -1 or a null callback
     * leaves its key out, and the setup methods read a missing key as hidden or absent.
     */
    public static DialogFragment newInstance(String title, String subtitle, String description, String button, String animation, int image, DialogCallback callback) {
        DialogFragment fragment = new DialogFragment();

        Bundle extras = new Bundle();

        extras.putString(ARG_TITLE, title);
        extras.putString(ARG_SUBTITLE, subtitle);

        if (description != null) {
            extras.putString(ARG_DESCRIPTION, description);
        }

        extras.putString(ARG_ANIMATION, animation);
        extras.putString(ARG_BUTTON, button);

        if (image != -1) {
            extras.putInt(ARG_IMAGE, image);
        }

        if (callback != null) {
            extras.putSerializable(ARG_CALLBACK, callback);
        }

        fragment.setArguments(extras);

        return fragment;
    }

    //region Overrides

    @Override
    protected void setup() {
        // setupVariables runs first because every following step uses the views it finds.
        setupVariables();
        setupAnimation();
        setupInformation();
        setupImage();
        setupActions();
    }

    //endregion

    protected void setupVariables() {
        View view = getView();

        imgAnimation = view.findViewById(R.id.img_animation);

        txtTitle = view.findViewById(R.id.txt_title);
        txtSubtitle = view.findViewById(R.id.txt_subtitle);
        txtDescription = view.findViewById(R.id.txt_description);

        img = view.findViewById(R.id.img_dialog);

        btnSubmit = view.findViewById(R.id.btn_submit);
    }

    protected void setupAnimation() {
        // The animation asset path comes from the arguments and starts playing as soon as the
        // dialog is set up.
        imgAnimation.setAnimation(getArguments().getString(ARG_ANIMATION));
        imgAnimation.playAnimation();
    }

    protected void setupInformation() {
        Context context = getContext();
        Bundle arguments = getArguments();

        // Title and subtitle are parsed as HTML, so markup in the strings is rendered as styled
        // text.
        AppAppearence.apply(context, txtTitle, Html.fromHtml(arguments.getString(ARG_TITLE)), AppAppearence.FONT_NORMAL);
        AppAppearence.apply(context, txtSubtitle, Html.fromHtml(arguments.getString(ARG_SUBTITLE)), AppAppearence.FONT_NORMAL);

        // The description view is shown only when the factory stored a description.
        if (arguments.containsKey(ARG_DESCRIPTION)) {
            txtDescription.setVisibility(View.VISIBLE);
            AppAppearence.apply(context, txtDescription, Html.fromHtml(arguments.getString(ARG_DESCRIPTION)), AppAppearence.FONT_NORMAL);
        } else {
            txtDescription.setVisibility(View.GONE);
        }
    }

    protected void setupImage() {
        // The image view can be absent from the layout, in which case the image step is skipped.
        if (img == null) return;

        Context context = getContext();
        Bundle arguments = getArguments();

        // ARG_IMAGE is present only when the factory received a resource id other than -1.
        if (arguments.containsKey(ARG_IMAGE)) {
            img.setVisibility(View.VISIBLE);
            img.setImageBitmap(ResourcesUtils.getBitmap(context, arguments.getInt(ARG_IMAGE)));
        } else {
            img.setVisibility(View.GONE);
        }
    }

    protected void setupActions() {
        // The callback is null when no callback was stored, and the submit button then only
        // dismisses the dialog.
        callback = (DialogCallback) getArguments().get(ARG_CALLBACK);

        AppAppearence.apply(getContext(), btnSubmit, getArguments().getString(ARG_BUTTON), AppAppearence.FONT_NORMAL);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    ((DialogCallback) callback).onSubmitTapped();
                }

                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_dialog;
    }
}
