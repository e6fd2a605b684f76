/*
 * Receives incoming dynamic links and creates shareable short links through Firebase Dynamic
 * Links. put() resolves a link for an activity and routes the result to the shared singleton,
 * whose onSuccess passes the link to process(). process() records the link and its referrer and
 * gift parameters in AppSession, then hands it to at most one registered callback. has() later
 * reports and clears the stored link. luckygift() and application() build referral short links
 * from the session user and deliver them asynchronously to the caller's callback.
 */
package com.ixbevio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.ixbevio.R;
import com.ixbevio.models.children.Gift;
import com.ixbevio.models.children.User;
import com.ixbevio.utils.ResourcesUtils;

public class AppDeeplink implements OnSuccessListener<PendingDynamicLinkData>, OnFailureListener {

    private static final String TAG = "AppDeeplink";
    /**
     * This single listener instance is passed to every getDynamicLink call in put(), so every
     * incoming link shares the callback field.
     */
    public static final AppDeeplink shared = new AppDeeplink();

    /**
     * One-shot receiver: process() calls it for the next link only and then clears it. Setting it
     * again replaces any callback not yet used.
     */
    public DeeplinkCallback callback;

    public void addOnceDeeplinkCallback(DeeplinkCallback currentCallback) {
        callback = currentCallback;
    }

    public void removeOnceDeeplinkCallback() {
        callback = null;
    }

    /**
     * Either pendingDynamicLinkData or its link may be null; then nothing is stored and no
     * callback fires.
     */
    @Override public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
        Uri deeplink = null;

        if (pendingDynamicLinkData != null) {
            deeplink = pendingDynamicLinkData.getLink();
        }

        if (deeplink != null) {
            process(deeplink);
        }

    }

    @Override public void onFailure(@NonNull Exception e) {
        AppLog.e(TAG, "There was an error on dynamic link.", e);
        AppTracking.error("dynamic_link_500", e);
    }

    /**
     * The full link is stored first, so has() reports it even when neither query parameter is
     * present. For a link ending in ?gift=7&referrer=42, UserReferrer becomes "42" and
     * GiftReferrer "7".
     */
    private void process(Uri deeplink) {
        AppLog.d(TAG, "Deeplink => " + deeplink);
        AppSession.putString(AppSession.Key.Deeplink, deeplink.toString());

        String referrer = deeplink.getQueryParameter("referrer");

        if (referrer != null) {
            AppSession.putString(AppSession.Key.UserReferrer, referrer);
        }

        String gift = deeplink.getQueryParameter("gift");

        if (gift != null) {
            AppSession.putString(AppSession.Key.GiftReferrer, gift);
        }

        // The callback only receives a single deeplink
        if (callback != null) {
            callback.onDeeplink(deeplink);
            callback = null;
        }

    }

    public static void put(Activity activity, String uri) {
        Uri deeplink = Uri.parse(uri);

        // Listeners registered with an activity are removed when that activity stops, so a result
        // that arrives afterwards is not delivered to shared.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(deeplink)
            .addOnSuccessListener(activity, shared)
            .addOnFailureListener(activity, shared);
    }

    // Reports whether a deeplink is pending and consumes it
    public static boolean has() {
        // A second call returns false until process() stores another link.
        boolean has = AppSession.has(AppSession.Key.Deeplink);

        AppSession.remove(AppSession.Key.Deeplink);

        return has;
    }

    /**
     * Expects a session user, since its id is read directly. For gift id 7 and user id 42, the
     * long link has path luckygift with query gift=7&referrer=42. The fallback appends
     * &gift=7&referrer=42 to URLMarket, whose own query already starts with ?id=, so & continues
     * that query.
     */
    public static void luckygift(Context context, Gift gift, DeeplinkCallback remoteCallback) {
        final DeeplinkCallback callback = remoteCallback;

        User user = AppSession.getUser();
        Long giftId = gift.getId();
        String domain = ResourcesUtils.getString(context, R.string.app_code) + ".app.goo.gl";
        String link = "https://rewards-app.example/luckygift?gift=" + giftId + "&referrer=" + user.getId();
        String fallbackUrl = AppConfig.URLMarket + "&gift=" + giftId + "&referrer=" + user.getId();

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDynamicLinkDomain(domain)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .setFallbackUrl(Uri.parse(fallbackUrl))
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(gift.getTitle())
                                .setDescription(gift.getDescription())
                                .setImageUrl(Uri.parse(gift.getImage()))
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // The callback receives null on failure and the short link on success, so
                        // callers must handle a null Uri.
                        if (!task.isSuccessful()) {
                            callback.onDeeplink(null);
                        } else {
                            callback.onDeeplink(task.getResult().getShortLink());
                        }
                    }
                });

    }

    /**
     * Follows the same flow as luckygift(), but the links carry only the referrer and no social
     * preview tags are set.
     */
    public static void application(Context context, DeeplinkCallback remoteCallback) {
        final DeeplinkCallback callback = remoteCallback;
        User user = AppSession.getUser();
        String domain = ResourcesUtils.getString(context, R.string.app_code) + ".app.goo.gl";
        String link = "https://rewards-app.example?referrer=" + user.getId();
        String fallbackUrl = AppConfig.URLMarket + "&referrer=" + user.getId();

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDynamicLinkDomain(domain)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .setFallbackUrl(Uri.parse(fallbackUrl))
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (!task.isSuccessful()) {
                            callback.onDeeplink(null);
                        } else {
                            callback.onDeeplink(task.getResult().getShortLink());
                        }
                    }
                });
    }

    public static interface DeeplinkCallback {
        void onDeeplink(Uri uri);
    }
}
