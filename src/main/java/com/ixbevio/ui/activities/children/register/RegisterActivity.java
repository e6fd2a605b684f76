/*
 * Sign-in screen with a looping background video, a terms checkbox containing two tappable links,
 * and Facebook and Google login buttons. Both buttons work only when the checkbox is ticked. The
 * visible Facebook button clicks a hidden LoginButton whose result returns through
 * facebookCallbackManager. Google starts a sign-in intent with RC_SIGN_IN. onActivityResult hands
 * every result to both managers. The callbacks report back through pushNextActivity or
 * onErrorRegister, and both hide the loading overlay.
 */
package com.ixbevio.ui.activities.children.register;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppLoader;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.activities.children.others.AboutUsActivity;
import com.ixbevio.ui.activities.children.others.PrivacyPolicyActivity;
import com.ixbevio.ui.activities.children.register.callbacks.RegisterFacebookCallback;
import com.ixbevio.ui.activities.children.register.callbacks.RegisterGoogleCallback;
import com.ixbevio.ui.activities.parents.BaseActivity;
import com.ixbevio.ui.fragments.children.dialogs.DialogFragment;
import com.ixbevio.utils.DeviceUtils;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;

import java.util.Arrays;

public class RegisterActivity extends BaseActivity {
    /** Class Variables. */
    //  Video View
    private VideoView vidRegister;
    //  Terms
    private CheckBox cheTerms;
    //  Social Buttons
    private Button btnFacebook;
    /**
     * btnLogin is hidden and only clicked from code by btnFacebookTapped.
     */
    private LoginButton btnLogin; private CallbackManager facebookCallbackManager;
    private Button btnGoogle; private RegisterGoogleCallback googleCallbackManager;
    //  Loading Views
    private RelativeLayout conLoading;


    /* BaseActivity life cycle. */
    @Override protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_register);
        this.vidRegister = findViewById(R.id.vid_register);
        this.conLoading = findViewById(R.id.con_loading);
        // Both managers are created once in onCreate, so repeated onStart calls reuse the same
        // instances.
        this.facebookCallbackManager = CallbackManager.Factory.create();
        this.googleCallbackManager = new RegisterGoogleCallback(this);
    }

    @Override protected void onStart() {
        super.onStart();
        // setup runs on each onStart, restarting the video and registering the Facebook callback
        // again.
        this.setup();
    }


    /* Class Overrides. */
    @Override protected void onResume() {
        super.onResume();
        // Restarts the video that onPause paused.
        if(this.vidRegister != null && !this.vidRegister.isPlaying()) this.vidRegister.start();
        // Skips to MainActivity whenever a session already exists on resume.
        if(AppSession.isLoggedIn()) this.pushActivity(MainActivity.class);
    }

    @Override protected void onPause() {
        super.onPause();
        if(this.vidRegister != null && this.vidRegister.canPause()) this.vidRegister.pause();
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both managers; no request code is filtered here.
        this.facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        this.googleCallbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /* Required Methods. */
    private void setup() {
        this.setupVideo();
        this.setupTerms();
        this.setupFacebookButton();
        this.setupGoogleButton();
    }

    private void setupVideo() {
        this.vidRegister.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(final MediaPlayer mediaPlayer) {
                // Looping is set in the prepared callback because the MediaPlayer is only handed
                // over at that point.
                mediaPlayer.setLooping(true);
            }
        });
        this.vidRegister.setVideoURI(this.getUri());
        this.vidRegister.requestFocus();
        this.vidRegister.start();
    }

    private void setupTerms() {
        final Context context = this.getApplicationContext();
        this.cheTerms = findViewById(R.id.che_terms);
        AppAppearence.apply(context, this.cheTerms, AppAppearence.FONT_NORMAL);

        final String strTerms = ResourcesUtils.getString(context, R.string.login_terms_terms);
        SpannableString spannableTerms = new SpannableString(strTerms);
        ClickableSpan clickableTerms = new ClickableSpan() {
            @Override public void onClick(final View widget) {
                // Drops input events still queued for the checkbox before leaving for the linked
                // screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) widget.cancelPendingInputEvents();
                pushActivity(AboutUsActivity.class);
            }
            @Override public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        // The span covers the whole string, from 0 to its length, so the full word is tappable.
        spannableTerms.setSpan(clickableTerms, 0, strTerms.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String strPrivacy = ResourcesUtils.getString(context, R.string.login_terms_privacy_policy);
        SpannableString spannablePrivacy = new SpannableString(strPrivacy);
        ClickableSpan clickablePrivacy = new ClickableSpan() {
            @Override public void onClick(final View widget) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) widget.cancelPendingInputEvents();
                pushActivity(PrivacyPolicyActivity.class);
            }
            @Override public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        spannablePrivacy.setSpan(clickablePrivacy, 0, strPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // expandTemplate replaces ^1 and ^2 in the template with the terms and privacy spans,
        // keeping their click handlers.
        this.cheTerms.setText(TextUtils.expandTemplate(ResourcesUtils.getString(context, R.string.login_terms_agreed), spannableTerms, spannablePrivacy));
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        this.cheTerms.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupFacebookButton() {
        this.btnFacebook = findViewById(R.id.btn_login_facebook);

        this.btnLogin = findViewById(R.id.btn_login_facebook_hidden);
        // The comma string splits into four read permission names.
        this.btnLogin.setReadPermissions(Arrays.asList("public_profile,email,user_birthday,user_likes".split(",")));
        this.btnLogin.registerCallback(this.facebookCallbackManager, new RegisterFacebookCallback(this));

        AppAppearence.apply(this.getApplicationContext(), this.btnFacebook, AppAppearence.FONT_NORMAL);
    }

    private void setupGoogleButton() {
        this.btnGoogle = findViewById(R.id.btn_login_google);
        AppAppearence.apply(this.getApplicationContext(), this.btnGoogle, AppAppearence.FONT_NORMAL);
    }


    /* State life cycle. */
    public void pushNextActivity() {
        this.onFinishRegister();
        // Marks the user's first time before MainActivity starts, so the flag is already set
        // there.
        AppSession.putBoolean(AppSession.Key.UserFirstTime, Boolean.TRUE);
        startActivity(new Intent(this, MainActivity.class));
        this.finish();
    }

    public void onErrorRegister(final Exception exception, final boolean silent) {
        AppLoader.stop();
        this.onFinishRegister();
        ViewUtils.enabled(this.btnFacebook, this.btnGoogle);
        // Silent errors restore the buttons and overlay without showing a dialog.
        if(silent) return;
        //  Display error
        DialogUtils.error(
                this,
                ResourcesUtils.getString(this, R.string.dialog_error_subtitle_generic),
                null,
                ResourcesUtils.getString(this, R.string.login_btn_accept),
                new DialogFragment.DialogCallback(this.getSupportFragmentManager()) {
                    @Override public void onSubmitTapped() { this.onDismissDialog(); }
                    @Override public void onDismissDialog() {
                        super.onDismissDialog();
                        ViewUtils.enabled(RegisterActivity.this.btnFacebook, RegisterActivity.this.btnGoogle);
                    }
                }
        );
    }

    public void onFinishRegister() {
        this.conLoading.setVisibility(View.GONE);
    }


    /* Retrieves. */
    private Uri getUri() {
        final String uri = "android.resource://" + this.getPackageName() + "/";
        final Integer width = DeviceUtils.getWidth();
        // Picks one of three clips by screen width: under 480 gives the first, 480 to 719 the
        // second, and 720 or more the third; for example, 600 gives the second.
        if(width < 480) return Uri.parse(uri + "2131689473");
        if(width < 720) return Uri.parse(uri + "2131689474");
        return Uri.parse(uri + "2131689472");
    }


    /* Actions. */
    public void btnFacebookTapped(final View view) {
        if(!this.checkTerms()) return;
        this.conLoading.setVisibility(View.VISIBLE);
        ViewUtils.disabled(this.btnFacebook);
        // Logs out any earlier Facebook session so the hidden button starts a fresh login.
        LoginManager.getInstance().logOut();
        this.btnLogin.performClick();
    }

    public void btnGoogleTapped(final View view) {
        if(!this.checkTerms()) return;
        this.conLoading.setVisibility(View.VISIBLE);
        ViewUtils.disabled(this.btnGoogle);
        // The result returns through onActivityResult, which hands it to googleCallbackManager.
        this.startActivityForResult(this.googleCallbackManager.getSignIntent(), RegisterGoogleCallback.RC_SIGN_IN);
    }

    private boolean checkTerms() {
        final boolean isChecked = this.cheTerms.isChecked();
        // Both buttons stay disabled while the dialog is shown and are enabled again on dismiss.
        if(!isChecked) {
            ViewUtils.disabled(this.btnFacebook, this.btnGoogle);
            DialogUtils.error(
                    this,
                    ResourcesUtils.getString(this, R.string.login_terms_not_agreed),
                    null,
                    ResourcesUtils.getString(this, R.string.login_btn_accept),
                    new DialogFragment.DialogCallback(this.getSupportFragmentManager()) {
                        @Override public void onSubmitTapped() { onDismissDialog(); }
                        @Override public void onDismissDialog() {
                            super.onDismissDialog();
                            ViewUtils.enabled(RegisterActivity.this.btnFacebook, RegisterActivity.this.btnGoogle);
                        }
                    }
            );
        }
        return isChecked;
    }

}
