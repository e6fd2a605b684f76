/*
 * Reports app activity to two sinks, Fabric (Crashlytics and Answers) and Firebase Analytics, each
 * turned on by its own AppConfig flag. configure must run first: it starts Fabric and stores the
 * FirebaseAnalytics instance that every Firebase call reads. Each public tracking method builds an
 * Answers event and a Firebase bundle in separate try blocks, so a failure in one sink does not
 * stop the other. Failures are logged and reported back through error(String, Throwable).
 * pageview, event and error(String) all go through track, which sends to both sinks.
 */
package com.ixbevio.app.utils;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.CampaignAdvertiser;
import com.ixbevio.models.children.Tier;
import com.ixbevio.models.children.User;
import com.ixbevio.models.children.Wallet;
import com.ixbevio.utils.NumberUtils;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;

public abstract class AppTracking {
    private static final String TAG = "AppTracking";
    /**
     * Stays null until configure runs with TrackingAnalytics on; a Firebase call made before that
     * throws inside the caller's try block and is reported as an error.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    public static void configure(Context context) {
        if (AppConfig.TrackingFabric) {
            Fabric.with(new Fabric.Builder(context).kits(new Crashlytics()).debuggable(AppConfig.Debug).build());
        }
        if (AppConfig.TrackingAnalytics) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    /**
     * Attaches the session user's id, email and name to both sinks, and sends nothing when
     * AppSession has no user. The sinks sit in separate try blocks, so a Crashlytics failure still
     * lets Firebase receive the identity.
     */
    public static void session() {
        User user = AppSession.getUser();
        if (user != null) {
            try {
                if (AppConfig.TrackingFabric) {
                    Crashlytics.setUserIdentifier(String.valueOf(user.getId()));
                    Crashlytics.setUserEmail(user.getEmail());
                    Crashlytics.setUserName(user.getName());
                }
            } catch (Exception e) {
                AppLog.e(TAG, "Error occurred when tracking session event to crashlytics", e);
                error("t_session_a_500", e);
            }
            try {
                if (AppConfig.TrackingAnalytics) {
                    firebaseAnalytics.setUserId(String.valueOf(user.getId()));
                    firebaseAnalytics.setUserProperty("email", user.getEmail());
                    firebaseAnalytics.setUserProperty("name", user.getName());
                }
            } catch (Exception e) {
                AppLog.e(TAG, "Error occurred when tracking session event to analytics", e);
                error("t_session_g_500", e);
            }
        }
    }

    /**
     * Always reports success as true. The Firebase event name includes the method, so method
     * facebook gives sign_up_facebook, with success stored as the string true.
     */
    public static void signUp(String method) {
        try {
            trackWithAnswers(new SignUpEvent().putMethod(method).putSuccess(true));
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking sign up event to answers", e);
            // Error codes follow t_<event>_<sink>_500, with a for Answers and g for Firebase, so
            // each reported failure names its sink.
            error("t_sign_up_a_500", e);
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "sign_up");
            bundle.putString("action", method);
            bundle.putString("success", "true");
            trackWithAnalytics("sign_up_" + method, bundle);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking sign up event to analytics", e);
            error("t_sign_up_g_500", e);
        }
    }

    /**
     * Same shape as signUp, but success is passed through: method google with a failure gives
     * Firebase event login_google with success false.
     */
    public static void login(String method, boolean success) {
        try {
            trackWithAnswers(new LoginEvent().putMethod(method).putSuccess(success));
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking login event to answers", e);
            error("t_login_a_500", e);
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "login");
            bundle.putString("action", method);
            bundle.putString("success", String.valueOf(success));
            trackWithAnalytics("login_" + method, bundle);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking login event to analytics", e);
            error("t_login_g_500", e);
        }
    }

    /**
     * Answers takes amount as a number, but the Firebase bundle holds only strings, so there the
     * amount is formatted with NumberUtils.formatBalance.
     */
    public static void donation(Double amount, boolean success) {
        try {
            trackWithAnswers(new CustomEvent("donation")
                .putCustomAttribute("Category", "ngos")
                .putCustomAttribute("Type", "donation")
                .putCustomAttribute("Amount", amount)
                .putCustomAttribute("Success", String.valueOf(success)));
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking donation event to answers", e);
            error("t_donation_a_500", e);
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "ngos");
            bundle.putString("action", "donation");
            bundle.putString("amount", NumberUtils.formatBalance(amount));
            bundle.putString("success", String.valueOf(success));
            trackWithAnalytics("donation", bundle);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking donation event to analytics", e);
            error("t_donation_g_500", e);
        }
    }

    /**
     * The purchase event needs tier and its id and amount to be non-null; a null in any of them
     * fails each sink's try block separately.
     */
    public static void buy(Tier tier, boolean success) {
        try {
            PurchaseEvent event = new PurchaseEvent()
                .putItemId(tier.getId().toString())
                .putItemName(tier.getAction())
                .putItemPrice(BigDecimal.valueOf(tier.getAmount().doubleValue()))
                .putItemType("benefit_tier")
                .putSuccess(success);

            // This try is nested so that a currency lookup failure only leaves the currency off,
            // and the purchase event is still sent.
            try {
                event.putCurrency(NumberUtils.currency());
            } catch (Exception e) {
                AppLog.w("Invalid currency on tracking buy event");
            }

            trackWithAnswers(event);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking buy event to answers", e);
            error("t_buy_a_500", e);
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "benefits");
            bundle.putString("action", "buy");
            bundle.putString("amount", NumberUtils.formatBalance(tier.getAmount()));
            bundle.putString("success", String.valueOf(success));
            trackWithAnalytics("buy", bundle);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking buy event to analytics", e);
            error("t_buy_g_500", e);
        }
    }

    /**
     * In Firebase the content type becomes the action, and the event is always named share.
     */
    public static void share(String id, String name, String type, String method) {
        try {
            trackWithAnswers(new ShareEvent()
                .putContentId(id)
                .putContentName(name)
                .putContentType(type)
                .putMethod(method));
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking share event to answers", e);
            error("t_share_a_500", e);
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "share");
            bundle.putString("action", type);
            bundle.putString("id", id);
            bundle.putString("name", name);
            bundle.putString("method", method);
            trackWithAnalytics("share", bundle);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking share event to analytics", e);
            error("t_share_g_500", e);
        }
    }

    public static void invite(String method) {
        try {
            trackWithAnswers(new InviteEvent()
                .putMethod(method));
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking invite event to answers", e);
            error("t_invite_a_500", e);
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "invite");
            bundle.putString("action", "friends");
            bundle.putString("method", method);
            // Invites are logged to Firebase under the same event name as share; only category
            // invite and action friends tell them apart.
            trackWithAnalytics("share", bundle);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking invite event to analytics", e);
            error("t_invite_g_500", e);
        }
    }

    /**
     * Sends three events: a display custom event and a purchase event to Answers, and a display
     * event to Firebase.
     */
    public static void campaign(CampaignAdvertiser campaignAdvertiser, boolean success) {
        // campaignAdvertiser must not be null. A null campaign fails inside the try blocks instead, and is
        // caught.
        Campaign campaign = campaignAdvertiser.getCampaign();

        try {
            trackWithAnswers(new CustomEvent("campaigns")
                .putCustomAttribute("Category", "advertising")
                .putCustomAttribute("Action", "display"));
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking campaign custom event to answers", e);
            error("t_campaign_a_500", e);
        }

        try {
            // The session wallet is one side of the price difference below; the wallet in
            // campaignAdvertiser is the other.
            Wallet originalWallet = AppSession.getWallet();
            PurchaseEvent event = new PurchaseEvent()
                .putItemId(campaign.getId().toString())
                .putItemName(campaign.getTitle())
                .putItemType("lockscreen_campaign")
                .putSuccess(success);
            try {
                // The price is the absolute difference between the session wallet balance and the
                // wallet in campaignAdvertiser, so 12.50 and 10.00 give 2.50. A null wallet or balance falls
                // back to 0.
                event.putItemPrice(BigDecimal.valueOf(Math.abs(originalWallet.getBalance().doubleValue() - campaignAdvertiser.getWallet().getBalance().doubleValue())));
            } catch (Exception e) {
                AppLog.w("Invalid balance on tracking campaign event. Use default amount 0");
                event.putItemPrice(BigDecimal.valueOf(0.0));
            }
            try {
                // A currency failure is only logged, so the purchase event still goes out, just
                // without a currency.
                event.putCurrency(NumberUtils.currency());
            } catch (Exception e) {
                AppLog.w("Invalid currency on tracking campaign event");
            }
            trackWithAnswers(event);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking campaign purchase event to answers", e);
            error("t_c_purchase_a_500", e);
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "advertising");
            bundle.putString("action", "display");
            trackWithAnalytics("campaigns", bundle);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking campaign event to analytics", e);
            error("t_campaign_g_500", e);
        }
    }

    /**
     * Sends the same display events as campaign, named stories, with no purchase event.
     */
    public static void story() {
        try {
            trackWithAnswers(new CustomEvent("stories")
                .putCustomAttribute("Category", "advertising")
                .putCustomAttribute("Action", "display"));
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking story custom event to answers", e);
            error("t_story_a_500", e);
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "advertising");
            bundle.putString("action", "display");
            trackWithAnalytics("stories", bundle);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking story event to analytics", e);
            error("t_story_g_500", e);
        }
    }

    /**
     * game is both the Answers Type and the Firebase action; amount is formatted to a string only
     * for Firebase.
     */
    public static void play(String game, Double amount, boolean win) {
        try {
            trackWithAnswers(new CustomEvent("gaming")
                .putCustomAttribute("Category", "gaming")
                .putCustomAttribute("Type", game)
                .putCustomAttribute("Amount", amount)
                .putCustomAttribute("Win", String.valueOf(win)));
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking play event to answers", e);
            error("t_play_a_500", e);
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "gaming");
            bundle.putString("action", game);
            bundle.putString("amount", NumberUtils.formatBalance(amount));
            bundle.putString("win", String.valueOf(win));
            trackWithAnalytics("gaming", bundle);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking play event to analytics", e);
            error("t_play_g_500", e);
        }
    }

    /**
     * For pageName home, Answers gets a content view named home with type pageview and id
     * pageview.home, and Firebase gets the event pageview_home.
     */
    public static void pageview(String pageName) {
        track(pageName, EventType.pageview);
    }

    /**
     * The name is joined here, before track adds the type prefix: category menu and action open
     * give the Answers custom event menu_open and the Firebase event event_menu_open.
     */
    public static void event(String category, String action) {
        track(category + "_" + action, EventType.event);
    }

    /**
     * Unlike error(String, Throwable), this goes through track, so nothing is written to the
     * Crashlytics log.
     */
    public static void error(String error) {
        track(error, EventType.error);
    }

    /**
     * Each catch in this method only logs and never calls error again, so a failing sink cannot
     * start a loop when other methods' catch blocks report through here.
     */
    public static void error(String error, Throwable e) {
        try {
            if (AppConfig.TrackingFabric) {
                // The log line is the type name plus the code, so share_500 is logged as
                // error.share_500; the exception itself is recorded only when e is not null.
                Crashlytics.log(EventType.error.name() + "." + error);
                if (e != null) {
                    Crashlytics.logException(e);
                }
            }
        } catch (Exception ex) {
            AppLog.e(TAG, "Error occurred when tracking error event to crashlytics", ex);
        }

        try {
            trackWithAnswers(new CustomEvent(EventType.error.name())
                .putCustomAttribute("Category", "error")
                .putCustomAttribute("Type", error));
        } catch (Exception ex) {
            AppLog.e(TAG, "Error occurred when tracking error event to answers", ex);
        }

        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", "error");
            bundle.putString("action", error);
            // Every error code shares the one Firebase event name error, and the code is kept in
            // the action field.
            trackWithAnalytics(EventType.error.name(), bundle);
        } catch (Exception ex) {
            AppLog.e(TAG, "Error occurred when tracking error event to analytics", ex);
        }
    }

    /**
     * Both helpers catch their own failures, so the debug log line is written even when a sink
     * fails.
     */
    private static void track(String name, EventType eventType) {
        trackWithAnswers(eventType.name(), name, eventType);
        trackWithAnalytics(eventType.name(), name, eventType);
        AppLog.d(eventType.name() + "." + name);
    }

    /**
     * pageview becomes an Answers content view whose id joins category and name; event and error
     * become a custom event named after name, with Category and Action attributes.
     */
    private static void trackWithAnswers(String category, String name, EventType eventType) {
        try {
            switch (eventType) {
                case pageview:
                    trackWithAnswers(new ContentViewEvent()
                        .putContentName(name)
                        .putContentType(category)
                        .putContentId(category + "." + name));
                    break;
                default:
                    trackWithAnswers(new CustomEvent(name)
                        .putCustomAttribute("Category", category)
                        .putCustomAttribute("Action", name));
                    break;
            }
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking " + eventType + " event to answers", e);
            // The failure code includes the type, so a failed pageview reports t_pageview_a_500.
            error("t_" + eventType + "_a_500", e);
        }
    }

    /**
     * There is one overload per Answers event class, each calling its matching Answers log method.
     * Each one returns without sending when TrackingFabric is off, so callers need no check of
     * their own.
     */
    private static void trackWithAnswers(SignUpEvent event) {
        if (!AppConfig.TrackingFabric) {
            return;
        }
        Answers.getInstance().logSignUp(event);
    }

    private static void trackWithAnswers(LoginEvent event) {
        if (!AppConfig.TrackingFabric) {
            return;
        }
        Answers.getInstance().logLogin(event);
    }

    private static void trackWithAnswers(ContentViewEvent event) {
        if (!AppConfig.TrackingFabric) {
            return;
        }
        Answers.getInstance().logContentView(event);
    }

    private static void trackWithAnswers(PurchaseEvent event) {
        if (!AppConfig.TrackingFabric) {
            return;
        }
        Answers.getInstance().logPurchase(event);
    }

    private static void trackWithAnswers(ShareEvent event) {
        if (!AppConfig.TrackingFabric) {
            return;
        }
        Answers.getInstance().logShare(event);
    }

    private static void trackWithAnswers(InviteEvent event) {
        if (!AppConfig.TrackingFabric) {
            return;
        }
        Answers.getInstance().logInvite(event);
    }

    private static void trackWithAnswers(CustomEvent event) {
        if (!AppConfig.TrackingFabric) {
            return;
        }
        Answers.getInstance().logCustom(event);
    }

    /**
     * The Firebase event name joins category and name with an underscore, and the same two values
     * also go into the bundle as category and action.
     */
    private static void trackWithAnalytics(String category, String name, EventType eventType) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", name);
            trackWithAnalytics(category + "_" + name, bundle);
        } catch (Exception e) {
            AppLog.e(TAG, "Error occurred when tracking " + eventType + " event to analytics", e);
            error("t_" + eventType + "_g_500", e);
        }
    }

    /**
     * Every Firebase event passes through here; it reads the firebaseAnalytics field set by
     * configure and does nothing when TrackingAnalytics is off.
     */
    private static void trackWithAnalytics(String name, Bundle bundle) {
        if (!AppConfig.TrackingAnalytics) {
            return;
        }
        firebaseAnalytics.logEvent(name, bundle);
    }

    /**
     * Constant names are used as they stand in event names, ids and log lines, so renaming one
     * changes what the sinks receive.
     */
    private enum EventType {pageview, event, error}
}
