/*
 * Runs sign-up on RegisterActivity end to end under Robolectric. The outside sign-in screens are
 * replaced by feeding their result intents back with receiveResult, and Graph requests are
 * replaced by ShadowGraphRequest. Each test builds the activity through register(), ticks the
 * terms box, taps a login button, takes the started sign-in intent with signInScreen and answers
 * it. Registering finishes off the test thread, so awaitNext and Harness.await wait for the next
 * started activity or the error dialog before any assertion. Failures come from a static shadow
 * flag for an expired Facebook token and from pointing api.url at a closed port; finally blocks
 * restore both for later tests.
 */
package com.ixbevio;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.User;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.activities.children.app.SplashActivity;
import com.ixbevio.ui.activities.children.register.RegisterActivity;
import com.ixbevio.ui.fragments.children.wallets.WalletFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up on RegisterActivity. The sign-in screens of Google and Facebook cannot be had here: each test gives back,
 * as the activity result, what that screen would (NOTES.md, "Sign-in"); Facebook's Graph /me answers through
 * ShadowGraphRequest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegisterTest.ShadowGraphRequest.class)
public class RegisterTest {

    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void googleSignUpKeepsTheSessionAndOpensTheWallet() throws Exception {
        RegisterActivity register = register();
        VideoView video = register.findViewById(R.id.vid_register);
        // The video URI ends in a raw resource id. Parsing the last path segment as an int and
        // asking for its entry name shows which video is set, and it must be register_video_small.
        int raw = Integer.parseInt(Uri.parse(shadowOf(video).getVideoURIString()).getLastPathSegment());
        assertEquals("register_video_small", register.getResources().getResourceEntryName(raw));
        MediaPlayer player = new MediaPlayer();
        // The prepared callback is invoked by hand with a fresh MediaPlayer, which shows the
        // activity turns looping on for whatever player it is given.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());

        ((CheckBox) register.findViewById(R.id.che_terms)).setChecked(true);
        register.findViewById(R.id.btn_login_google).performClick();
        // receiveResult hands the intent to the activity's onActivityResult as if Google's screen
        // had returned. The request it answers is the one signInScreen found, so the request code
        // matches.
        shadowOf(register).receiveResult(signInScreen(register), Activity.RESULT_OK, googleAccount("Ana", "ana@example.com"));
        Intent next = awaitNext(register);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User user = AppSession.getUser();
        assertEquals("Ana", user.getName());
        // The session keeps the user and also its token under a separate key, and the two must
        // agree.
        assertEquals(user.getToken(), AppSession.getString(AppSession.Key.UserToken));
        assertEquals("google-id-token", AppSession.getString(AppSession.Key.UserLoginGoogleToken));
        assertTrue(AppSession.getBoolean(AppSession.Key.UserLoginGoogle));
        // Building MainActivity from the started intent and idling the looper lets its first
        // fragment be committed; that fragment must be the wallet.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof WalletFragment);
    }

    @Test
    public void facebookSignUpRegistersTheGraphUser() throws Exception {
        RegisterActivity register = register();
        ((CheckBox) register.findViewById(R.id.che_terms)).setChecked(true);
        register.findViewById(R.id.btn_login_facebook).performClick();
        Intent login = signInScreen(register);
        // facebookLogin builds the result from the request carried in the started intent, so the
        // answer matches what the activity asked for.
        shadowOf(register).receiveResult(login, Activity.RESULT_OK, facebookLogin(login));
        Intent next = awaitNext(register);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The name and email can only come from ShadowGraphRequest's /me answer, because the
        // access token carries neither.
        assertEquals("Bea", AppSession.getUser().getName());
        assertEquals("bea@example.com", AppSession.getUser().getEmail());
        assertEquals("facebook-access-token", AppSession.getString(AppSession.Key.UserLoginFacebookToken));
        assertTrue(AppSession.getBoolean(AppSession.Key.UserLoginFacebook));
        assertTrue(AppSession.isLoggedIn());
    }

    /** A failed Graph /me (here an expired token) stops the sign-up with the error, not with an empty profile. */
    @Test
    public void aFailedFacebookProfileStopsTheSignUp() throws Exception {
        RegisterActivity register = register();
        ((CheckBox) register.findViewById(R.id.che_terms)).setChecked(true);
        register.findViewById(R.id.btn_login_facebook).performClick();
        Intent login = signInScreen(register);
        // Setting this makes the shadow answer /me with an error. Because the flag is static, it
        // is cleared in finally so a failing wait cannot leave it on for other tests.
        ShadowGraphRequest.expired = true;
        try {
            shadowOf(register).receiveResult(login, Activity.RESULT_OK, facebookLogin(login));
            // The wait ends on whichever comes first, an error dialog or a started activity. A
            // wrongly started screen therefore ends the wait and is caught by the next assertion
            // instead of timing out.
            Harness.await(() -> register.getSupportFragmentManager().findFragmentByTag("dialog") != null
                || shadowOf(register).peekNextStartedActivity() != null);
        } finally {
            ShadowGraphRequest.expired = false;
        }
        // getNextStartedActivity also removes what it returns; null here means sign-up started
        // nothing.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertEquals(register.getString(R.string.dialog_error_subtitle_generic), dismissDialog(register));
        assertFalse(AppSession.isLoggedIn());
    }

    @Test
    public void anUncheckedBoxStopsTheLoginAndAFailedRegisterBringsTheButtonsBack() throws Exception {
        RegisterActivity register = register();
        // With the terms box unticked, the tap must start no sign-in screen and must show the
        // terms dialog instead.
        register.findViewById(R.id.btn_login_google).performClick();
        assertNull(shadowOf(register).peekNextStartedActivity());
        // The Facebook button is disabled while the dialog is up, and the Google button must be
        // enabled again once it is dismissed.
        assertFalse(register.findViewById(R.id.btn_login_facebook).isEnabled());
        assertEquals(register.getString(R.string.login_terms_not_agreed), dismissDialog(register));
        assertTrue(register.findViewById(R.id.btn_login_google).isEnabled());

        // The current api.url is saved so the finally block can put it back after the failing
        // request.
        String api = System.getProperty("api.url");
        // Binding port 0 takes a free port, and the socket closes at the end of the try. Nothing
        // is left listening on that port, so a connection to it is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("api.url", "http://localhost:" + closed.getLocalPort());
        }
        try {
            ((CheckBox) register.findViewById(R.id.che_terms)).setChecked(true);
            register.findViewById(R.id.btn_login_google).performClick();
            shadowOf(register).receiveResult(signInScreen(register), Activity.RESULT_OK, googleAccount("Cai", "cai@example.com"));
            // Only the error dialog ends this wait, because this sign-up must not start any
            // screen.
            Harness.await(() -> register.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        } finally {
            System.setProperty("api.url", api);
        }
        // After the failure both buttons are back, the loading view is hidden, no session is kept
        // and no screen was started.
        assertEquals(register.getString(R.string.dialog_error_subtitle_generic), dismissDialog(register));
        assertTrue(register.findViewById(R.id.btn_login_google).isEnabled());
        assertTrue(register.findViewById(R.id.btn_login_facebook).isEnabled());
        assertFalse(register.findViewById(R.id.con_loading).isShown());
        assertFalse(AppSession.isLoggedIn());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void theTermsLinksOpenTheTermsAndThePrivacyPolicy() throws Exception {
        RegisterActivity register = register();
        TextView terms = register.findViewById(R.id.che_terms);
        Spanned text = (Spanned) terms.getText();
        // The checkbox text must carry exactly two clickable spans, one for the terms and one for
        // the privacy policy.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(terms);
            // The text under the span tells which link it is. Text equal to login_terms_terms is
            // the terms link, and the other span is taken as the privacy link.
            String label = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString();
            boolean isTerms = label.equals(register.getString(R.string.login_terms_terms));
            // Taking the started intent off the list keeps the second click's intent from being
            // confused with the first.
            Intent opened = shadowOf(register).getNextStartedActivity();
            // The started class is loaded by name and built with the started intent, so the page
            // is set up exactly as that intent asks.
            Activity page = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
            assertEquals(register.getString(isTerms ? R.string.settings_terms : R.string.help_privacy), page.getTitle().toString());
            assertEquals(isTerms ? AppConfig.URLTermsAndConditions : AppConfig.URLPrivacyPolicy,
                    shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    private static RegisterActivity register() {
        // Marks the tutorial as viewed before the splash runs; the intent the splash then starts
        // is what builds RegisterActivity.
        AppSession.putBoolean(AppSession.Key.TutorialViewed, Boolean.TRUE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Any start-for-result made by the splash is taken off its list before the plain started
        // intent is read.
        shadowOf(splash).getNextStartedActivityForResult();
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** The sign-in screen the tap started, taken off both of Robolectric's lists of started activities. */
    private static Intent signInScreen(RegisterActivity register) {
        // startActivityForResult records the intent in both lists. The plain list is drained here,
        // or awaitNext would later find the sign-in screen instead of MainActivity.
        shadowOf(register).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(register).getNextStartedActivityForResult();
        // A negative request code makes startActivityForResult act as a plain start with no
        // result, so receiveResult would have nothing to answer.
        assertTrue(started.requestCode >= 0);
        // Resolving the intent checks that the sign-in activity is declared, which receiveResult
        // alone would not show.
        assertNotNull(register.getPackageManager().resolveActivity(started.intent, 0));
        return started.intent;
    }

    private static Intent awaitNext(RegisterActivity register) throws Exception {
        // Peeking waits without consuming, and the intent is then taken off the list so it is
        // returned only once.
        Harness.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        return shadowOf(register).getNextStartedActivity();
    }

    /** Submits the error dialog and gives its text. */
    private static String dismissDialog(RegisterActivity register) {
        // Idling first lets the dialog's pending fragment commit happen. Idling after the submit
        // lets the dismissal and what follows it run before the caller asserts.
        ShadowLooper.idleMainLooper();
        Fragment dialog = register.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof DialogFragment);
        String text = ((TextView) dialog.getView().findViewById(R.id.txt_subtitle)).getText().toString();
        dialog.getView().findViewById(R.id.btn_submit).performClick();
        ShadowLooper.idleMainLooper();
        return text;
    }

    /** What Google's sign-in screen gives back: its result intent carrying the account (play-services-auth 16.0.1). */
    private static Intent googleAccount(String name, String email) throws Exception {
        // The expiry is in seconds since the epoch, one hour ahead. For example, now at
        // 1,000,000,000 ms gives 1,000,000 + 3600 = 1,003,600, so the account is not expired when
        // parsed.
        JSONObject account = new JSONObject().put("id", "g-" + email).put("tokenId", "google-id-token").put("email", email)
                .put("displayName", name).put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new org.json.JSONArray(Arrays.asList("profile", "email"))).put("obfuscatedIdentifier", "g-" + email);
        return new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
    }

    /** What Facebook's login screen gives back for the request it was started with: a token result (facebook-login 4.42.0). */
    private static Intent facebookLogin(Intent started) throws Exception {
        // The login request is a parcelable inside the started intent's bundle, and the result
        // built from it carries that same request back.
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token is valid for 3,600,000 ms, one hour. It lists the permissions granted, with
        // none declined.
        AccessToken token = new AccessToken("facebook-access-token", "1234567890", "fb-1",
                Arrays.asList("public_profile", "email", "user_birthday", "user_likes"), Collections.<String>emptyList(),
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), new Date(), new Date(System.currentTimeMillis() + 3600000));
        // LoginClient.Result's factory is reached by reflection, using the request's runtime class
        // as the parameter type, and made accessible before it is invoked.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
    }

    /**
     * Graph /me answers as Facebook would for the signed-in user (graph.facebook.com cannot be reached here), or with
     * Facebook's error for an expired token while expired is set; other Graph calls go nowhere.
     */
    @Implements(GraphRequest.class)
    public static class ShadowGraphRequest {
        /**
         * A static flag, because tests cannot reach the shadow instance Robolectric creates for
         * each request.
         */
        static boolean expired;
        @RealObject private GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() throws Exception {
            // Only the "me" path gets an answer; any other request gets no callback and a null
            // task.
            if ("me".equals(request.getGraphPath())) {
                JSONObject me = new JSONObject().put("id", "fb-1").put("name", "Bea").put("email", "bea@example.com");
                // GraphResponse is built through one of two declared constructors, one taking an
                // error and one taking a raw body with its parsed JSON.
                Constructor<GraphResponse> answer = expired
                        ? GraphResponse.class.getDeclaredConstructor(GraphRequest.class, HttpURLConnection.class, FacebookRequestError.class)
                        : GraphResponse.class.getDeclaredConstructor(GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
                answer.setAccessible(true);
                final GraphResponse response = expired
                        ? answer.newInstance(request, null, new FacebookRequestError(190, "OAuthException", "Session has expired"))
                        : answer.newInstance(request, null, me.toString(), me);
                // Posting to the main looper delivers the callback later on the main thread, as an
                // asynchronous call would, rather than inside executeAsync.
                new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(response));
            }
            return null;
        }
    }
}
