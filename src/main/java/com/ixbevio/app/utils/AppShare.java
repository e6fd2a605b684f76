/*
 * Opens the system share chooser for plain text, text with an image, or text built from a
 * campaign, and reports the outcome to a ShareCallback. Each share call stores its callback in a
 * static list before starting the chooser with REQUEST_CODE. The callback is notified only when
 * onResult is later called with the chooser's result code, and that call empties the list. The
 * whatsapp method sends a message straight to a WhatsApp conversation and takes no callback.
 */
package com.ixbevio.app.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixbevio.R;
import com.ixbevio.models.children.Advertiser;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.ui.activities.parents.BaseActivity;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AppShare {
    public static final int REQUEST_CODE = 1002;
    private static final String TAG = "AppShare";
    private static final List<ShareCallback> callbacks = new ArrayList<>(3);

    public static void share(Activity context, ShareCallback callback) {
        share(context, "https://play.google.com/store/apps/details?id=com.os.umobile", null, callback);
    }

    public static void share(Activity context, String text, ShareCallback callback) {
        share(context, text, null, callback);
    }

    /**
     * A context that is null or not a BaseActivity throws inside the try, so the caller gets
     * onError(e, false) instead of an exception.
     */
    public static void share(Activity context, String text, Bitmap image, ShareCallback callback) {
        try {
            if (context == null || !(context instanceof BaseActivity)) {
                throw new Exception("Invalid argument context is null or not a BaseActivity instance");
            }
            BaseActivity baseActivity = (BaseActivity) context;
            Intent shareIntent = new Intent();
            String type = "text/plain";
            shareIntent.setAction(Intent.ACTION_SEND);
            AppLog.d(TAG, "Share text " + text);

            // If the image cannot be saved to a temp file (path is null), the share quietly goes
            // on as text only, with type text/plain.
            if (image != null) {
                String path = ImageUtils.saveInTemp(image);
                if (path != null) {
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    type = "*/*";
                    AppLog.d(TAG, "Share image " + path);
                }
            }

            AppLog.d(TAG, "Share type " + type);
            shareIntent.setType(type);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);

            // The callback is registered before the chooser starts so that onResult can find it;
            // if starting the chooser fails, the catch removes this entry again.
            callbacks.add(callback);

            baseActivity.startActivityForResult(Intent.createChooser(shareIntent, ResourcesUtils.getString(baseActivity, R.string.share_choose_application)), REQUEST_CODE);
        } catch (Exception e) {
            AppLog.e(TAG, "There was an error sharing.", e);
            AppTracking.error("share_500", e);
            callback.onError(e, false);
            callbacks.remove(callback);
        }
    }

    /**
     * The text falls back from advertiser title to advertiser description to campaign description,
     * and the URL is then added on a new line. Title Shoes with URL u gives Shoes\nu, no text
     * gives just u, and with neither the text passed on is null. campaign must not be null.
     */
    public static void share(Activity context, Campaign campaign, Bitmap image, ShareCallback callback) {
        Advertiser advertiser = campaign.getAdvertiser();
        String url = campaign.getUrl();

        String text = (advertiser != null) ? advertiser.getTitle() : null;
        if (text == null && advertiser != null) {
            text = advertiser.getDescription();
        }

        if (text == null) {
            text = campaign.getCampaignDescription();
        }

        if (url != null) {
            text = text != null ? text + "\n" + url : url;
        }

        share(context, text, image, callback);
    }

    public static void whatsapp(Activity activity, String phone, String message) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            // The target chat is set by the jid extra, which is phone with @s.whatsapp.net
            // appended. Failures such as WhatsApp not being installed are only logged.
            intent.putExtra("jid", phone + "@s.whatsapp.net");
            intent.setPackage("com.whatsapp");
            intent.setType("text/plain");
            activity.startActivity(intent);
        } catch (Exception e) {
            AppLog.e(TAG, "Error on share with whatsapp.", e);
        }
    }

    /**
     * RESULT_OK calls onComplete, RESULT_CANCELED calls onError(null, true), and any other code
     * calls onError(null, false).
     */
    public static void onResult(int resultCode, Intent data) {
        if (callbacks.isEmpty()) {
            return;
        }

        // Only the most recently registered callback is notified; all pending ones are dropped afterwards
        ShareCallback callback = callbacks.get(callbacks.size() - 1);
        // A null entry, stored when share was given a null callback, clears the list without
        // notifying anyone.
        if (callback == null) {
            callbacks.clear();
            return;
        }
        try {
            if (resultCode == Activity.RESULT_OK) {
                callback.onComplete();
            } else {
                callback.onError(null, resultCode == Activity.RESULT_CANCELED);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "There was an error on call share callback.", e);
            AppTracking.error("share_result_500", e);
            // A callback that throws is called once more with onError(e, false), and the finally
            // block still clears the list.
            callback.onError(e, false);
        } finally {
            callbacks.clear();
        }
    }

    public interface ShareCallback {
        void onComplete();

        void onError(Exception error, boolean cancel);
    }
}
