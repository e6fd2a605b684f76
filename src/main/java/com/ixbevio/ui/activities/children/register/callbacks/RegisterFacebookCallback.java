/*
 * Carries a Facebook login through to an app account. onSuccess keeps the access token and fetches
 * the Facebook profile, the token is then exchanged for a Firebase sign-in, and only after that
 * succeeds is the profile registered with the app's user service. Each failure point logs, records
 * tracking events and reports to the register activity, while a cancel is reported as canceled
 * with no error. The token field is shared between the first step and the final session save.
 */
package com.ixbevio.ui.activities.children.register.callbacks;

import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppSocial;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.register.RegisterActivity;

public class RegisterFacebookCallback implements FacebookCallback<LoginResult> {

    public static final transient String TAG = "RegisterFacebookCallback";
    private RegisterActivity context;
    private FirebaseAuth auth;
    /**
     * Access token kept from onSuccess; registerFinalUser reads it later to store the Facebook
     * token in the session, so it must be set before the chain starts.
     */
    private AccessToken token;

    public RegisterFacebookCallback(RegisterActivity activity) {
        this.context = activity;
        this.auth = FirebaseAuth.getInstance();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Stored before fetching so the later asynchronous steps still see it.
        token = loginResult.getAccessToken();
        fetchUserFacebook(token);
    }

    @Override
    public void onCancel() {
        AppLog.e(TAG, "Cancel facebook registration");
        // Passing true marks a cancel rather than a failure, and no tracking event is sent for it.
        context.onErrorRegister(null, true);
    }

    @Override
    public void onError(FacebookException e) {
        AppLog.e(TAG, "Facebook error register user", e);
        AppTracking.error("register_facebook_500", e);
        AppTracking.login("facebook", false);
        context.onErrorRegister(e, false);
    }

    private void fetchUserFacebook(AccessToken token) {
        // The raw string is taken now because the Graph callback only receives the User, and the
        // Firebase credential is built from this string.
        final String accessToken = token.getToken();
        AppSocial.getUserFacebook(token, new ServiceCallback<User>() {
            @Override
            public void onResponse(Exception error, User response) {
                if (error != null) {
                    AppLog.e(TAG, "Facebook error get graphic user", error);
                    AppTracking.error("get_facebook_user_500", error);
                    AppTracking.login("facebook", false);
                    context.onErrorRegister(error, false);

                } else {
                    // Profile fetch succeeded; the fetched user is carried on so it can be
                    // registered once Firebase accepts the token.
                    registerFirebaseUser(accessToken, response);

                }
            }
        });
    }

    private void registerFirebaseUser(String accessToken, final User graphUser) {
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken);
        // The listener is scoped to the activity, so Play services drops it when the activity
        // stops.
        auth.signInWithCredential(credential).addOnCompleteListener(context, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    registerFinalUser(graphUser);

                } else {
                    // An unsuccessful task may carry no exception, so a generic one is substituted
                    // and the activity always gets a non-null error on this path.
                    Exception error = task.getException() != null ? task.getException() : new Exception("Error on register user with facebook");
                    AppLog.e(TAG, "Error on register user with facebook", error);
                    AppTracking.error("register_facebook_501");
                    AppTracking.login("facebook", false);
                    context.onErrorRegister(error, false);
                }
            }
        });
    }

    private void registerFinalUser(final User graphUser) {
        // The loader covers only the server call; it is stopped first thing in the callback on
        // both outcomes.
        AppLoader.start(context);
        UserService.shared.register(graphUser, AppConstants.Login.Facebook.Id, new ServiceCallback<User>() {
            @Override
            public void onResponse(Exception error, User user) {
                AppLoader.stop();

                // A null user with no error also counts as failure, in which case onErrorRegister
                // receives a null error.
                if (error != null || user == null) {
                    AppLog.e(TAG, "Error on register user with facebook", error);
                    // Records the Facebook profile that was sent, not the server response, in the
                    // crash log.
                    Crashlytics.log(graphUser.toJson());
                    AppTracking.error("register_facebook_502", error);
                    AppTracking.login("facebook", false);
                    context.onErrorRegister(error, false);

                } else {
                    // The session is filled before pushNextActivity so the next screen finds the
                    // user, the app token, the Facebook token and the login type; any stored
                    // referrer is cleared once registration succeeds.
                    AppSession.setUser(user);
                    AppSession.loginWith(AppSession.Key.UserLoginFacebook);
                    AppSession.putString(AppSession.Key.UserToken, user.getToken());
                    AppSession.putString(AppSession.Key.UserLoginFacebookToken, token.getToken());
                    AppSession.remove(AppSession.Key.UserReferrer);

                    // isNew picks the event: a first-time account counts as a sign-up, an existing
                    // one as a successful login.
                    if (user.isNew()) {
                        AppTracking.signUp("facebook");
                    } else {
                        AppTracking.login("facebook", true);
                    }

                    context.pushNextActivity();
                }
            }
        });
    }

}
