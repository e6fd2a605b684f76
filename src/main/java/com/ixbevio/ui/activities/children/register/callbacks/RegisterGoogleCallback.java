/*
 * Runs Google sign-in for registration. The activity starts the intent from getSignIntent with
 * RC_SIGN_IN and passes the result back to onActivityResult; a successful account becomes a
 * Firebase credential and, after Firebase sign-in, is registered with the app's user service. The
 * account's profile becomes the User that is sent, and its ID token is kept in a field for the
 * final session save. Failures go through an onConnectionFailed overload or the Firebase and
 * server branches, all ending in the activity's onErrorRegister; only a user cancel is reported as
 * canceled.
 */
package com.ixbevio.ui.activities.children.register.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.app.utils.AppTracking;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.register.RegisterActivity;
import com.ixbevio.utils.AttributeUtils;
import com.ixbevio.utils.ResourcesUtils;

public class RegisterGoogleCallback implements GoogleApiClient.OnConnectionFailedListener {

    public static final transient String TAG = RegisterGoogleCallback.class.getSimpleName();

    /**
     * Request code the activity must use when starting the sign-in intent; onActivityResult
     * ignores every other code.
     */
    public static final int RC_SIGN_IN = 9001;

    private RegisterActivity context;
    private GoogleSignInClient client;
    private GoogleSignInOptions options;
    /**
     * ID token from the Google account, set in onConnectionSuccess and later written to the
     * session.
     */
    private String token;
    private FirebaseAuth auth;

    public RegisterGoogleCallback(RegisterActivity activity) {
        this.context = activity;

        // The ID token is requested for the configured web client ID, which Firebase needs to
        // accept the credential; email and profile supply the fields of the prepared User.
        options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(ResourcesUtils.getString(context, R.string.firebase_web_id))
                .requestEmail()
                .requestProfile()
                .build();

        client = GoogleSignIn.getClient(activity, options);
        auth = FirebaseAuth.getInstance();
    }

    public Intent getSignIntent() {
        return client.getSignInIntent();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in failed or was cancelled, so the catch
            // sends both to the status-code handling.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnectionSuccess(account);

            } catch (ApiException ex) {
                // Resolves to the ApiException overload, the only one that can tell a cancel
                // apart.
                onConnectionFailed(ex);
            }
        }
    }

    public void onConnectionSuccess(@NonNull GoogleSignInAccount account) {
        // Stored before the chain so registerFinalUser can save it after both asynchronous steps
        // complete.
        token = account.getIdToken();
        registerFirebaseUser(account);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // The message is wrapped in a plain Exception, so this goes to the generic overload and is
        // never treated as a cancel.
        onConnectionFailed(new Exception(result.getErrorMessage()));
    }

    public void onConnectionFailed(@NonNull ApiException error) {
        AppLog.e(TAG, "Error on register user with google. ", error);

        // 12501: sign-in cancelled by the user
        boolean canceled = error.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
        // A cancel skips the error and failed-login tracking but still reaches the activity, with
        // canceled set to true.
        if (!canceled) {
            AppLog.e(TAG, "Error on register user with google. " + CommonStatusCodes.getStatusCodeString(error.getStatusCode()));
            AppTracking.error("register_google_500");
            AppTracking.login("google", false);
        }
        context.onErrorRegister(error, canceled);
    }

    public void onConnectionFailed(@NonNull Exception error) {
        AppLog.e(TAG, "Error on register user with google");
        AppTracking.error("register_google_501");
        AppTracking.login("google", false);
        context.onErrorRegister(error, false);
    }

    private void registerFirebaseUser(GoogleSignInAccount account) {
        // The User is built from the account before sign-in, so its profile fields do not depend
        // on the Firebase result.
        final User user = prepareUser(account);

        // Only the ID token is used; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        auth.signInWithCredential(credential).addOnCompleteListener(context, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    registerFinalUser(user);

                } else {
                    // An unsuccessful task may carry no exception, so a generic one is substituted
                    // and the activity always gets a non-null error here.
                    Exception error = task.getException() != null ? task.getException() : new Exception("Error on register user with google");
                    AppLog.e(TAG, "Error on register user with google", error);
                    AppTracking.error("register_google_502");
                    AppTracking.login("google", false);
                    context.onErrorRegister(error, false);
                }
            }
        });
    }

    private void registerFinalUser(User user) {
        // The loader covers only the server call and is stopped first in both outcomes.
        AppLoader.start(context);
        UserService.shared.register(user, AppConstants.Login.Google.Id, new ServiceCallback<User>() {
            @Override
            public void onResponse(Exception error, User user) {
                // The user parameter shadows the prepared one. The log below records the server
                // response, not what was sent. A null user with no error also counts as failure.
                AppLoader.stop();

                if (error != null || user == null) {
                    AppLog.e(TAG, "Error on register user with google", error);
                    Crashlytics.log(user != null ? user.toJson() : "<null user>");
                    AppTracking.error("register_google_503", error);
                    AppTracking.login("google", false);
                    context.onErrorRegister(error, false);

                } else {
                    // The session is saved before pushNextActivity: user, app token, Google ID
                    // token and login type; any stored referrer is removed.
                    AppSession.setUser(user);
                    AppSession.loginWith(AppSession.Key.UserLoginGoogle);
                    AppSession.putString(AppSession.Key.UserToken, user.getToken());
                    AppSession.putString(AppSession.Key.UserLoginGoogleToken, token);
                    AppSession.remove(AppSession.Key.UserReferrer);

                    // New accounts count as sign-ups, existing ones as successful logins.
                    if (user.isNew()) {
                        AppTracking.signUp("google");
                    } else {
                        AppTracking.login("google", true);
                    }

                    context.pushNextActivity();
                }
            }
        });
    }

    /**
     * Copies name, email and photo URL into a fresh User, leaving the avatar unset when the
     * account has no photo, then passes its attributes to AttributeUtils.normalizeUserAttributes
     * before returning it.
     */
    private User prepareUser(GoogleSignInAccount account) {
        User user = new User();
        user.setName(account.getDisplayName());
        user.setEmail(account.getEmail());
        Uri photoUri = account.getPhotoUrl();
        if (photoUri != null) {
            user.setAvatar(photoUri.toString());
        }
        AttributeUtils.normalizeUserAttributes(user.getAttributes());
        return user;
    }
}
