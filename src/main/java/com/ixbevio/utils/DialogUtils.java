/*
 * Shows toasts, CafeBar snackbars and several kinds of dialog fragments. Each kind is a chain of
 * overloads. The short forms fill in defaults, such as a long toast duration, NO_ICON, a null
 * message or a button label read from string resources, and hand on to the fullest overload, which
 * does the work. Toasts and CafeBars are built inside a Runnable given to AsyncUtils.delay.
 * Dialogs come from the DialogFragment or ConfirmDialogFragment factories and are shown on a new
 * transaction of the activity's support fragment manager under the tag dialog. A null activity is
 * logged and a null or empty message is dropped, and in both cases nothing is shown.
 */
package com.ixbevio.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.danimahardhika.cafebar.CafeBar;
import com.danimahardhika.cafebar.CafeBarCallback;
import com.danimahardhika.cafebar.CafeBarTheme;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.ui.fragments.children.dialogs.ConfirmDialogFragment;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;

/**
 * Utils for generic functionality with toasts, cafebars and dialogs.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class DialogUtils {
    /* Variables --------------------------------------------------------- */
    private static final String TAG = DialogUtils.class.getSimpleName();
    // This is the id that means "no icon". Each CafeBar overload compares against it before
    // calling builder.icon, so -1 is never passed on as a drawable.
    public static final int NO_ICON = -1;

    /* --------------------------------------------------------- **
    ** Helpers
    ** --------------------------------------------------------- */
    public static void toast(final Context context, @StringRes int messageResId) {
        // Every resource id except Integer.MIN_VALUE passes this guard, so an id of 0 still goes
        // on to the string lookup.
        if (messageResId > Integer.MIN_VALUE) {
            toast(context, messageResId, Toast.LENGTH_LONG);
        }
    }

    public static void toast(final Context context, @StringRes int messageResId, final int duration) {
        if (messageResId > Integer.MIN_VALUE) {
            // The id is turned into text first, and then the CharSequence overload applies its own
            // null and empty check.
            toast(context, ResourcesUtils.getString(context, messageResId), duration);
        }
    }

    public static void toast(final Context context, final CharSequence message) {
        // Null or zero-length text shows nothing, but text made only of spaces still passes.
        if (message != null && message.length() > 0) {
            toast(context, message, Toast.LENGTH_LONG);
        }
    }

    public static void toast(final Context context, final CharSequence message, final int duration) {
        if (message != null && message.length() > 0) {
            // The toast is created and shown only when AsyncUtils.delay runs this Runnable, not
            // during this call. The context, message and duration are final so that the anonymous
            // class can capture them.
            AsyncUtils.delay(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, message, duration);
                    // Only the gravity changes; the toast's own x and y offsets are passed back
                    // unchanged.
                    toast.setGravity(Gravity.BOTTOM, toast.getXOffset(), toast.getYOffset());
                    toast.show();
                }
            });
        }
    }

    /* --------------------------------------------------------- **
    ** CafeBars
    ** --------------------------------------------------------- */
    public static void cafebar(final Context context, @StringRes int messageReId) {
        if (messageReId > Integer.MIN_VALUE) {
            // Hands on NO_ICON, so the CafeBar that is built has no icon.
            cafebar(context, messageReId, NO_ICON);
        }
    }

    public static void cafebar(final Context context, @StringRes int messageReId, @DrawableRes int iconResId) {
        if (messageReId > Integer.MIN_VALUE) {
            cafebar(context, ResourcesUtils.getString(context, messageReId), iconResId);
        }
    }

    public static void cafebar(final Context context, @StringRes int messageReId, @DrawableRes int iconResId, @StringRes int positiveMessageReId, CafeBarCallback positiveCallback) {
        // Both the message id and the button label id must pass the guard; otherwise nothing is
        // shown and the callback is never attached.
        if (messageReId > Integer.MIN_VALUE && positiveMessageReId > Integer.MIN_VALUE) {
            cafebar(context, ResourcesUtils.getString(context, messageReId), iconResId, ResourcesUtils.getString(context, positiveMessageReId), positiveCallback);
        }
    }

    public static void cafebar(final Context context, final CharSequence message) {
        if (message != null && message.length() > 0) {
            cafebar(context, message, NO_ICON);
        }
    }

    public static void cafebar(final Context context, final CharSequence message, @DrawableRes final int iconResId) {
        if (message != null && message.length() > 0) {
            AsyncUtils.delay(new Runnable() {
                @Override
                public void run() {
                    // Every CafeBar here has the same setup: a theme in the primary color, auto
                    // dismiss after 3000 ms, at most five lines of content, system window fitting,
                    // and the regular and bold font files named here.
                    CafeBar.Builder builder = CafeBar.builder(context)
                        .theme(CafeBarTheme.Custom(ResourcesUtils.getColor(context, R.color.colorPrimary)))
                        .autoDismiss(true)
                        .maxLines(5)
                        .duration(3000)
                        .fitSystemWindow()
                        .typeface("helveticaneue_regular.ttf", "helveticaneue_bold.ttf")
                        .content(message.toString());

                    // The icon is added only when the caller passed a drawable id other than
                    // NO_ICON.
                    if (iconResId != NO_ICON) {
                        builder.icon(iconResId);
                    }

                    builder.build().show();
                }
            });
        }
    }

    public static void cafebar(final Context context, final CharSequence message, @DrawableRes final int iconResId, final CharSequence positiveMessage, final CafeBarCallback positiveCallback) {
        // Only the message is checked. positiveMessage must not be null, because toString is
        // called on it when the Runnable runs. positiveCallback goes to onPositive as given, and
        // the button text is white.
        if (message != null && message.length() > 0) {
            AsyncUtils.delay(new Runnable() {
                @Override
                public void run() {
                    CafeBar.Builder builder = CafeBar.builder(context)
                        .theme(CafeBarTheme.Custom(ResourcesUtils.getColor(context, R.color.colorPrimary)))
                        .autoDismiss(true)
                        .maxLines(5)
                        .duration(3000)
                        .fitSystemWindow()
                        .typeface("helveticaneue_regular.ttf", "helveticaneue_bold.ttf")
                        .content(message.toString())
                        .positiveText(positiveMessage.toString())
                        .positiveColor(ResourcesUtils.getColor(context, R.color.white))
                        .onPositive(positiveCallback);

                    if (iconResId != NO_ICON) {
                        builder.icon(iconResId);
                    }

                    builder.build().show();
                }
            });
        }
    }

    // Only the message id is guarded here; the two button texts and their callbacks are handed on
    // as given.
    public static void cafebar(final Context context, @StringRes int messageReId, @DrawableRes int iconResId, CharSequence positiveMessage, CafeBarCallback positiveCallback, CharSequence negativeMessage, CafeBarCallback negativeCallback) {
        if (messageReId > Integer.MIN_VALUE) {
            cafebar(context, ResourcesUtils.getString(context, messageReId), iconResId, positiveMessage, positiveCallback, negativeMessage, negativeCallback);
        }
    }

    public static void cafebar(final Context context, final CharSequence message, @DrawableRes final int iconResId, final CharSequence positiveMessage, final CafeBarCallback positiveCallback, final CharSequence negativeMessage, final CafeBarCallback negativeCallback) {
        // As in the one-button form, positiveMessage and negativeMessage must both be non-null,
        // since each is converted with toString inside the Runnable. Both buttons use white text.
        if (message != null && message.length() > 0) {
            AsyncUtils.delay(new Runnable() {
                @Override
                public void run() {
                    CafeBar.Builder builder = CafeBar.builder(context)
                        .theme(CafeBarTheme.Custom(ResourcesUtils.getColor(context, R.color.colorPrimary)))
                        .autoDismiss(true)
                        .maxLines(5)
                        .duration(3000)
                        .fitSystemWindow()
                        .typeface("helveticaneue_regular.ttf", "helveticaneue_bold.ttf")
                        .content(message.toString())
                        .positiveText(positiveMessage.toString())
                        .positiveColor(ResourcesUtils.getColor(context, R.color.white))
                        .onPositive(positiveCallback)
                        .negativeText(negativeMessage.toString())
                        .negativeColor(ResourcesUtils.getColor(context, R.color.white))
                        .onNegative(negativeCallback);

                    if (iconResId != NO_ICON) {
                        builder.icon(iconResId);
                    }

                    builder.build().show();
                }
            });
        }
    }


    /* --------------------------------------------------------- **
    ** Info Dialogs
    ** --------------------------------------------------------- */
    public static void info(final FragmentActivity activity, String title, String subtitle, DialogFragment.DialogCallback callback) {
        // Passes a null message and leaves the activity check to the next overload.
        info(activity, title, subtitle, null, callback);
    }

    public static void info(final FragmentActivity activity, String title, String subtitle, String message, final DialogFragment.DialogCallback callback) {
        // A null activity is only logged; no dialog is built and the callback is not handed on.
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // The activity is needed here to read the default confirm label, which is why the null
            // check comes before the call is handed on.
            info(activity, title, subtitle, message, ResourcesUtils.getString(activity, R.string.dialog_info_btn_confirm), callback);
        }
    }

    public static void info(final FragmentActivity activity, String title, String subtitle, String message, String buttonText, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // The factory gets the activity, all texts and the callback. The new fragment is shown
            // on a fresh transaction from the activity's support fragment manager, under the tag
            // dialog.
            DialogFragment.newInfoInstance(activity, title, subtitle, message, buttonText, callback)
                .showAllowingStateLoss(activity.getSupportFragmentManager().beginTransaction(), "dialog");
        }
    }


    /* --------------------------------------------------------- **
    ** Thank You Dialog
    ** --------------------------------------------------------- */
    public static void thankYou(final FragmentActivity activity, String title, DialogFragment.DialogCallback callback) {
        // Passes a null message; the next overload does the activity check.
        thankYou(activity, title, null, callback);
    }

    public static void thankYou(final FragmentActivity activity, String title, String message, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // Reads the default thank-you button label, which needs the non-null activity checked
            // just above.
            thankYou(activity, title, message, ResourcesUtils.getString(activity, R.string.dialog_thank_you_btn_confirm), callback);
        }
    }

    public static void thankYou(final FragmentActivity activity, String title, String message, String buttonText, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // Shown the same way as the info dialog, but built by the thank-you factory, which
            // takes no subtitle.
            DialogFragment.newThankYouInstance(activity, title, message, buttonText, callback)
                .showAllowingStateLoss(activity.getSupportFragmentManager().beginTransaction(), "dialog");
        }
    }


    /* --------------------------------------------------------- **
    ** Congratulation Dialog
    ** --------------------------------------------------------- */
    public static void congratulation(final FragmentActivity activity, String title, DialogFragment.DialogCallback callback) {
        // Passes a null message; the next overload does the activity check.
        congratulation(activity, title, null, callback);
    }

    public static void congratulation(final FragmentActivity activity, String title, String message, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // Reads the default congratulations button label from resources before handing on.
            congratulation(activity, title, message, ResourcesUtils.getString(activity, R.string.dialog_congratulations_btn_confirm), callback);
        }
    }

    public static void congratulation(final FragmentActivity activity, String title, String message, String buttonText, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // Shown the same way as the other dialogs, under the tag dialog, using the
            // congratulation factory.
            DialogFragment.newCongratulationInstance(activity, title, message, buttonText, callback)
                .showAllowingStateLoss(activity.getSupportFragmentManager().beginTransaction(), "dialog");
        }
    }


    /* --------------------------------------------------------- **
    ** Confirm Dialog
    ** --------------------------------------------------------- */
    public static void confirm(final FragmentActivity activity, String title, final DialogFragment.DialogCallback callback) {
        // Hands on with a null message.
        confirm(activity, title, null, callback);
    }

    public static void confirm(final FragmentActivity activity, String title, String message, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // Fills in both default button labels and passes null as the cancel callback, so no
            // callback is given for the cancel button on this path.
            confirm(activity, title, message,
                ResourcesUtils.getString(activity, R.string.dialog_confirm_btn_confirm),
                ResourcesUtils.getString(activity, R.string.dialog_confirm_btn_cancel),
                callback, null);
        }
    }

    public static void confirm(FragmentActivity activity, String title, String message, String positiveButtonText, String negativeButtonText, DialogFragment.DialogCallback callbackConfirm, DialogFragment.DialogCallback callbackCancel) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // ConfirmDialogFragment takes a separate callback for each button, unlike the
            // single-callback DialogFragment factories used by the other dialog kinds.
            ConfirmDialogFragment.newInstance(activity, title, message, positiveButtonText, negativeButtonText, callbackConfirm, callbackCancel)
                .showAllowingStateLoss(activity.getSupportFragmentManager().beginTransaction(), "dialog");
        }
    }


    /* --------------------------------------------------------- **
    ** Error Dialog
    ** --------------------------------------------------------- */
    public static void error(final FragmentActivity activity, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // When no title is given, the generic error subtitle string is used as the title.
            error(activity, ResourcesUtils.getString(activity, R.string.dialog_error_subtitle_generic), callback);
        }
    }

    public static void error(final FragmentActivity activity, String title, final DialogFragment.DialogCallback callback) {
        // Hands on with a null message; the next overload checks the activity.
        error(activity, title, null, callback);
    }

    public static void error(final FragmentActivity activity, String title, String message, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // Reads the default error button label before handing on.
            error(activity, title, message, ResourcesUtils.getString(activity, R.string.dialog_error_btn_confirm), callback);
        }
    }

    public static void error(final FragmentActivity activity, String title, String message, String buttonText, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // The error factory gets the title, message, button text and callback, and the dialog
            // is shown under the tag dialog.
            DialogFragment.newErrorInstance(activity, title, message, buttonText, callback)
                .showAllowingStateLoss(activity.getSupportFragmentManager().beginTransaction(), "dialog");
        }
    }


    /* --------------------------------------------------------- **
    ** Fail Dialog
    ** --------------------------------------------------------- */
    public static void fail(final FragmentActivity activity, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // When no title is given, the generic fail subtitle string becomes the title.
            fail(activity, ResourcesUtils.getString(activity, R.string.dialog_fail_subtitle_generic), callback);
        }
    }

    public static void fail(final FragmentActivity activity, String title, DialogFragment.DialogCallback callback) {
        fail(activity, title, null, callback);
    }

    public static void fail(final FragmentActivity activity, String title, String message, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // Reads the default fail button label before handing on.
            fail(activity, title, message, ResourcesUtils.getString(activity, R.string.dialog_fail_btn_confirm), callback);
        }
    }

    public static void fail(final FragmentActivity activity, String title, String message, String buttonText, final DialogFragment.DialogCallback callback) {
        if (activity == null) {
            AppLog.w(TAG, "Fragment activity is null");
        }
        else {
            // Built with the same newErrorInstance factory as error; the only differences are the
            // default title and button strings read earlier in the chain.
            DialogFragment.newErrorInstance(activity, title, message, buttonText, callback)
                .showAllowingStateLoss(activity.getSupportFragmentManager().beginTransaction(), "dialog");
        }
    }
}
