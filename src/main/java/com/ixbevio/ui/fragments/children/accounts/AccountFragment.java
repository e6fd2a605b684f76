/*
 * Shows the signed-in user's account screen: avatar, level, follower and following counts, a
 * preferences link, and inline editors for name, email and phone. onCreateView binds the views,
 * builds the three field editors and wires the enter and exit transitions around the avatar, while
 * setup fills everything from AppSession and UserService calls. A new avatar flows from the edit
 * icon through a permission check, the FishBun picker and onActivityResult, where Glide turns it
 * into JPEG bytes that UserService.update sends before AppSession.setUser stores the returned
 * user. Each field editor opens on tap, saves on Enter or Done through the same update call, and
 * is closed by closeEditors on back press or keyboard hide. Successful updates replace the session
 * user, which the editors read back as their displayed value.
 */
package com.ixbevio.ui.fragments.children.accounts;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sangcomz.fishbun.FishBun;
import com.sangcomz.fishbun.adapter.image.ImageAdapter;
import com.ixbevio.R;
import com.ixbevio.app.utils.AppAppearence;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppLog;
import com.ixbevio.app.utils.AppPermission;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Field;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.fragments.children.dialogs.ZoomDialogFragment;
import com.ixbevio.ui.fragments.children.friends.FollowersFragment;
import com.ixbevio.ui.fragments.children.friends.FollowingsFragment;
import com.ixbevio.ui.fragments.children.wallets.WalletFragment;
import com.ixbevio.ui.fragments.parents.BaseFragment;
import com.ixbevio.ui.widget.ProfileHubView;
import com.ixbevio.utils.DialogUtils;
import com.ixbevio.utils.ImageUtils;
import com.ixbevio.utils.LangUtils;
import com.ixbevio.utils.NumberUtils;
import com.ixbevio.utils.ResourcesUtils;
import com.ixbevio.utils.ViewUtils;
import com.ixbevio.utils.lib.transitions.fragment.ExitFragmentTransition;
import com.ixbevio.utils.lib.transitions.fragment.FragmentTransition;
import com.ixbevio.utils.lib.transitions.fragment.FragmentTransitionLauncher;

import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class AccountFragment extends BaseFragment {

    /**
     * Request code given to the picker through setRequestCode and matched in onActivityResult;
     * results with any other code fall through to the base class.
     */
    private static final int REQUEST_CODE_IMAGE_CHOOSE = 1003;
    private ImageView imgProfile;
    private ImageView imgEditProfile;
    /**
     * Loading indicator shown in place of imgEditProfile while an avatar upload is in progress.
     */
    private RelativeLayout imgLoadingProfile;

    private RelativeLayout conLevel;
    private TextView txtLevel;
    private ProfileHubView profileHub;
    private RelativeLayout conFollowers;
    private RelativeLayout conFollowings;

    private TextView lblFollowers;
    private TextView txtFollowers;
    private TextView lblFollowings;
    private TextView txtFollowings;

    private RelativeLayout conPreferences;
    private TextView txtPreferences;
    private ImageView imgPreferences;

    /**
     * Drives the animation into imgProfile; its exit listening ends in AccountExitListening, which
     * pops this fragment.
     */
    protected ExitFragmentTransition transitionManager;

    /**
     * One editor per editable field; closeEditors checks them in name, email, phone order.
     */
    private EditFieldManager editorName;
    private EditFieldManager editorEmail;
    private EditFieldManager editorPhone;
    /**
     * Handle from the keyboard visibility registration made in setupEvents, released in onDestroy.
     */
    protected Unregistrar eventKeyboardListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance() {
        // Arguments bundle is empty because the fragment reads all its data from AppSession and
        // UserService.
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getContext();
        final View view = inflater.inflate(R.layout.fragment_account, container, false);

        imgProfile = view.findViewById(R.id.img_profile);
        imgEditProfile = view.findViewById(R.id.img_edit_profile);
        imgLoadingProfile = view.findViewById(R.id.loa_img_edit_profile);

        conLevel = view.findViewById(R.id.con_level);
        txtLevel = view.findViewById(R.id.txt_level);
        profileHub = view.findViewById(R.id.profile_hub);

        conFollowers = view.findViewById(R.id.con_followers);
        lblFollowers = view.findViewById(R.id.txt_followers);
        txtFollowers = view.findViewById(R.id.txt_followers_amount);
        conFollowings = view.findViewById(R.id.con_followings);
        lblFollowings = view.findViewById(R.id.txt_followings);
        txtFollowings = view.findViewById(R.id.txt_followings_amount);

        conPreferences = view.findViewById(R.id.con_preferences);
        txtPreferences = view.findViewById(R.id.txt_preferences);
        imgPreferences = view.findViewById(R.id.img_preferences);

        // Editors are built after inflation because each one looks up its own views inside this
        // view by ids derived from its field name.
        editorName = new NameEditFieldManager(context, view);
        editorEmail = new EmailEditFieldManager(context, view);
        editorPhone = new PhoneEditFieldManager(context, view);

        // The enter transition animates into imgProfile over 300 ms and is given
        // savedInstanceState on start.
        transitionManager = FragmentTransition
                .with(this)
                .duration(300)
                .to(imgProfile)
                .enterListener(new AccountEnterAnimatorListener())
                .start(savedInstanceState);

        // The exit animator listener does nothing; the Runnable passed here pops the fragment when
        // exit listening fires.
        transitionManager
                .exitListener(new AccountExitAnimatorListener())
                .startExitListening(new AccountExitListening());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the keyboard listener that was registered against the activity in setupEvents.
        eventKeyboardListener.unregister();
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes one open editor and consumes the event; only when no editor is open
        // does the base class handle it.
        if (closeEditors()) {
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results from the image picker are handled here; everything else goes to
        // the base class.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_IMAGE_CHOOSE) {
            final Context context = getContext();
            // The picker returns the chosen URIs under "intent_path"; since it allows exactly one
            // image only the first is used, and a missing or empty list leaves the UI unchanged.
            final List<Uri> paths = data.getParcelableArrayListExtra("intent_path");
            if (paths == null || paths.isEmpty()) return;

            // The edit icon is swapped for the spinner before the asynchronous load; each result
            // path below swaps them back.
            ViewUtils.gone(imgEditProfile);
            ViewUtils.visible(imgLoadingProfile);
            // Glide decodes the picked image to fit within 300x300 and compresses it to JPEG at
            // quality 80, delivering the result as a byte array rather than a bitmap so it can be
            // encoded for upload.
            Glide.with(context)
                    .load(paths.get(0).toString())
                    .asBitmap()
                    .toBytes(Bitmap.CompressFormat.JPEG, 80)
                    .atMost()
                    .fitCenter()
                    .override(300, 300)
                    .into(new SimpleTarget<byte[]>() {
                        @Override
                        public void onResourceReady(final byte[] image, GlideAnimation<? super byte[]> glideAnimation) {
                            // Empty output counts as a failure: the icon is restored and the
                            // generic failure dialog shown, with no request sent.
                            if (image == null || image.length < 1) {
                                ViewUtils.visible(imgEditProfile);
                                ViewUtils.gone(imgLoadingProfile);
                                DialogUtils.fail((MainActivity)context, null);
                                return;
                            }

                            // The bytes are base64-encoded and passed through
                            // ImageUtils.base64ToDataBase64 to form the avatar attribute value,
                            // tagged with field "avatar".
                            Attribute attribute = new Attribute(AppConstants.User.Attribute.ID_AVATAR, ImageUtils.base64ToDataBase64(Base64.encodeToString(image, Base64.DEFAULT)));
                            attribute.setField(new Field("avatar"));

                            UserService.shared.update(new Attribute[]{attribute}, new ServiceCallback<User>() {
                                @Override
                                public void onResponse(Exception e, User user) {
                                    // The session user is replaced whenever the server returns
                                    // one, even if an exception is also reported.
                                    if (user != null) AppSession.setUser(user);

                                    ViewUtils.visible(imgEditProfile);
                                    ViewUtils.gone(imgLoadingProfile);
                                    // Either an exception or a missing user counts as failure; the
                                    // spinner has already been hidden above in both cases.
                                    if (e != null || user == null) {
                                        DialogUtils.fail((MainActivity) context, null);
                                        return;
                                    }

                                    DialogUtils.cafebar(context,
                                            ResourcesUtils.getString(context, R.string.account_image_success));
                                    // The new avatar is shown from the local bytes that were
                                    // uploaded, cropped to a circle, without downloading it again.
                                    imgProfile.setImageBitmap(ImageUtils.toCircularBitmap(ImageUtils.base64ToBitmap(image)));
                                }
                            });
                        }
                    });

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the app's own permission request code is handled here; other codes are passed
        // straight to the base class.
        if (requestCode != AppPermission.REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        MainActivity activity = (MainActivity) getActivity();
        // The edit icon stays visible only when both storage and camera permissions are granted;
        // otherwise it is hidden so the picker cannot be opened from this screen.
        if (AppPermission.hasStoragePermissions(activity) && AppPermission.hasCameraPermissions(activity)) {
            ViewUtils.visible(imgEditProfile);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        ViewUtils.gone(imgEditProfile);
    }

    /**
     * Prepares the transition from the given source view and bitmap and returns this so the call
     * can be chained before the fragment is started.
     */
    public AccountFragment transition(Context context, View view, Bitmap image) {
        FragmentTransitionLauncher.with(context)
                .from(view)
                .image(image)
                .prepare(this);

        return this;
    }

    @Override
    protected void setup() {
        // setupEvents runs last; it registers the keyboard listener that onDestroy later
        // unregisters.
        setTitle(ResourcesUtils.getString(getContext(), R.string.account_title));
        setupFriends();
        setupProfile();
        setupPreferences();
        setupEvents();
    }

    private void setupFriends() {
        final Context context = getContext();

        AppAppearence.apply(context, lblFollowers, AppAppearence.FONT_NORMAL);
        AppAppearence.apply(context, txtFollowers, AppAppearence.FONT_BOLD);
        AppAppearence.apply(context, lblFollowings, AppAppearence.FONT_NORMAL);
        AppAppearence.apply(context, txtFollowings, AppAppearence.FONT_BOLD);

        // Follower counts come from a fresh details request rather than the session user, and the
        // two containers only appear after it succeeds; on error they are left as laid out and
        // only a log entry is written.
        UserService.shared.getDetails(new ServiceCallback<User>() {
            @Override
            public void onResponse(Exception e, User user) {
                if (e != null || user == null) {
                    AppLog.e(TAG, "Error occurred when get the user details.", e);
                    return;
                }

                ViewUtils.appear(conFollowers);
                ViewUtils.appear(conFollowings);
                // Counts are boxed numbers converted to double and formatted by formatBalanceHuman
                // with an empty suffix.
                txtFollowers.setText(NumberUtils.formatBalanceHuman(user.getTotalFollowers().doubleValue(), ""));
                txtFollowings.setText(NumberUtils.formatBalanceHuman(user.getTotalFollowings().doubleValue(), ""));
                setupFriendsActions(user);
            }
        });
    }

    private void setupFriendsActions(final User user) {
        // A list is only clickable when its count is positive; with zero no listener is set, so
        // tapping does nothing. The opened fragments receive the session user, not the one from
        // the details response.
        if (user.getTotalFollowers() > 0) {
            conFollowers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(FollowersFragment.newInstance(AppSession.getUser()), AppConstants.Transition.SLIDE);
                }
            });
        }

        if (user.getTotalFollowings() > 0) {
            conFollowings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragment(FollowingsFragment.newInstance(AppSession.getUser()), AppConstants.Transition.SLIDE);
                }
            });
        }
    }

    private void setupProfile() {
        MainActivity activity = (MainActivity) getActivity();
        // Makes the current ImageView content circular as a placeholder until the avatar download
        // in setupImage completes.
        imgProfile.setImageBitmap(ImageUtils.toCircularBitmap(ImageUtils.getBitmapFromView(imgProfile)));
        AppAppearence.apply(activity, txtLevel, AppAppearence.FONT_BOLD);
        setupUser();
        setupEditorProfile();
    }

    private void setupEditorProfile() {
        imgEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                // Both permissions are needed because the picker offers the camera; when either is
                // missing a request is made and the user has to tap again after granting, as this
                // click does not resume.
                if (!AppPermission.hasStoragePermissions(activity) || !AppPermission.hasCameraPermissions(activity)) {
                    AppPermission.requestCameraPermissionsIfNecesary(activity);
                    return;
                }

                // The picker is started from this fragment so its result reaches onActivityResult
                // with REQUEST_CODE_IMAGE_CHOOSE; it requires exactly one image (min and max count
                // 1), offers the camera, excludes GIFs and shows a five-column grid.
                FishBun.with(AccountFragment.this)
                        .setImageAdapter(new AccountImageGlideAdapter())
                        .setMaxCount(1)
                        .setMinCount(1)
                        .setPickerSpanCount(5)
                        .setActionBarColor(
                                ResourcesUtils.getColor(activity, R.color.colorPrimary),
                                ResourcesUtils.getColor(activity, R.color.colorPrimaryDark), false)
                        .setActionBarTitleColor(
                                ResourcesUtils.getColor(activity, R.color.textPrimary))
                        .setAlbumSpanCount(1, 2)
                        .setButtonInAlbumActivity(false)
                        .setCamera(true)
                        .exceptGif(true)
                        .setReachLimitAutomaticClose(false)
                        .setAllViewTitle(ResourcesUtils.getString(activity, R.string.account_image_choose_all))
                        .setActionBarTitle(ResourcesUtils.getString(activity, R.string.account_image_choose_select))
                        .textOnNothingSelected(ResourcesUtils.getString(activity, R.string.account_image_choose_error))
                        .setRequestCode(REQUEST_CODE_IMAGE_CHOOSE)
                        .startAlbum();
            }
        });
    }

    private void setupUser() {
        // Level, hub and avatar URL all come from the cached session user, which must already be
        // set when setup runs.
        User user = AppSession.getUser();

        txtLevel.setText(user.getLevel().toString());
        profileHub.setUser(user);
        setupImage(user.getAvatar());
    }

    private void setupImage(String url) {
        // The download is asynchronous, so the callback can arrive after the fragment has started
        // leaving the screen.
        ImageUtils.download(getContext(), url, new ImageUtils.ImageCallback() {
            @Override
            public void onImage(Throwable e, Bitmap image) {
                if (e != null || image == null) {
                    AppLog.e(TAG, "Error occurred when get the user avatar.", e);
                    return;
                }

                // Results are dropped while the fragment is being removed; the try block covers
                // getChildFragmentManager, which can throw if the fragment is no longer attached.
                if (isRemoving()) return;
                try {
                    FragmentManager fragmentManager = getChildFragmentManager();
                    imgProfile.setImageBitmap(ImageUtils.toCircularBitmap(image));
                    // Tapping the avatar then opens a zoom dialog on the downloaded bitmap,
                    // reusing the zoom callback type defined by WalletFragment.
                    imgProfile.setOnClickListener(new AccountZoomOnClickListener(fragmentManager, image, new WalletFragment.WalletZoomDialogCallback(fragmentManager)));
                } catch (Exception ex) {
                    AppLog.w(TAG, "This error is handle, but it should not happen.", ex);
                }
            }
        });
    }

    private void setupPreferences() {
        Context context = getContext();

        AppAppearence.apply(context, txtPreferences, AppAppearence.FONT_BOLD);
        imgPreferences.setColorFilter(ResourcesUtils.getColor(context, R.color.blue));
        conPreferences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(PreferencesFragment.newInstance(), AppConstants.Transition.SLIDE);
            }
        });
    }

    protected void setupEvents() {
        // Hiding the keyboard closes one open editor, which discards any unsaved text because
        // closing restores the session value.
        eventKeyboardListener = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    closeEditors();
                }
            }
        });
    }

    /**
     * Closes at most one editor per call, the first open one in name, email, phone order, and
     * returns true only if it closed one.
     */
    protected boolean closeEditors() {
        if (editorName.isEditable()) {
            editorName.toogleEditable();
            return true;
        }

        if (editorEmail.isEditable()) {
            editorEmail.toogleEditable();
            return true;
        }

        if (editorPhone.isEditable()) {
            editorPhone.toogleEditable();
            return true;
        }

        return false;
    }

    /**
     * Passed as the enter transition listener; every callback is empty, so the transition runs
     * with no extra behaviour.
     */
    protected class AccountEnterAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) { }

        @Override
        public void onAnimationEnd(Animator animation) { }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }
    }

    protected class AccountExitAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Runnable handed to startExitListening; running it pops this fragment from the stack.
     */
    public class AccountExitListening implements Runnable {

        @Override
        public void run() {
            popFragment();
        }
    }

    /**
     * Opens the zoom dialog for the bitmap captured when the avatar finished loading; manager,
     * image and callback are fixed at construction.
     */
    public final class AccountZoomOnClickListener implements View.OnClickListener {
        private FragmentManager manager;
        private Bitmap image;
        private ZoomDialogFragment.ZoomCallback callback;

        public AccountZoomOnClickListener(FragmentManager manager, Bitmap image, ZoomDialogFragment.ZoomCallback callback) {
            this.manager = manager;
            this.image = image;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            if (image == null) return;
            User user = AppSession.getUser();

            // The dialog gets a name built from "profile_picture_" plus the user's name and
            // transitions from imgProfile using the same bitmap.
            ZoomDialogFragment
                    .newInstance(image, "profile_picture_" + user.getName(), callback)
                    .transition(getContext(), imgProfile, image)
                    .show(manager.beginTransaction(), "dialog");
        }
    }

    /**
     * Base for one inline-editable account field: subclasses supply the current value and
     * attribute id, and the field name selects both the view ids and the string resources by
     * convention.
     */
    private abstract class EditFieldManager implements TextView.OnEditorActionListener, View.OnClickListener {

        protected String name;
        protected View view;

        protected RelativeLayout action;
        protected EditText editor;
        protected TextView label;
        protected ImageView image;
        protected LottieAnimationView loader;
        protected Context context;

        /**
         * editable is true while the EditText is enabled for typing; saving is true while an
         * update request is in flight and blocks toggling.
         */
        protected transient boolean editable = false;
        protected transient boolean saving = false;

        abstract protected String getValue();
        abstract protected Long getAttributeId();

        public EditFieldManager(Context context, View view, String fieldName) {
            this.context = context;
            this.view = view;
            this.name = fieldName;

            initField();
        }

        /**
         * Views are found by name, so for "email" the layout must define lbl_email, txt_email,
         * con_img_email, img_email and loa_email.
         */
        private void initField() {
            label = view.findViewById(ResourcesUtils.getIdentifier(context, "lbl_" + name));
            editor = view.findViewById(ResourcesUtils.getIdentifier(context, "txt_" + name));
            action = view.findViewById(ResourcesUtils.getIdentifier(context, "con_img_" + name));
            image = view.findViewById(ResourcesUtils.getIdentifier(context, "img_" + name));
            loader = view.findViewById(ResourcesUtils.getIdentifier(context, "loa_" + name));

            AppAppearence.apply(context, label, AppAppearence.FONT_NORMAL);
            // The editor starts with the current value, with null shown as an empty string, and
            // stays disabled until toggled open.
            AppAppearence.apply(context, editor, LangUtils.defaultIfNull(getValue(), ""), AppAppearence.FONT_BOLD);
            ViewUtils.disabled(editor);

            editor.setOnEditorActionListener(this);
            action.setOnClickListener(this);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Enter or the Done action saves and Back closes editors; returning false leaves the
            // key event unconsumed.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                save();
            } else if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                closeEditors();
            }

            return false;
        }

        @Override
        public void onClick(View v) {
            // The action button only opens the editor; closing happens through save, back or
            // keyboard hide.
            if (editable) return;
            toogleEditable();
        }

        public void toogleEditable() {
            // Ignored while a save is in flight, so the editor cannot be closed or reopened until
            // the update callback resets saving.
            if (saving) return;

            // Opening hides the icon, enables and focuses the field, moves the cursor to the end
            // of the text and asks for the soft keyboard; the manager may be null, in which case
            // no keyboard is requested.
            if (!editable) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                ViewUtils.gone(image);
                ViewUtils.enabled(editor);
                editor.requestFocus();
                editor.setSelection(editor.getText().length());
                editable = true;
                if (imm != null) imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
                return;
            }

            // Closing hides the loader, shows the icon, disables the field and resets its text
            // from the session; after a successful save this is the new value, since setUser has
            // already run.
            getValue();
            ViewUtils.gone(loader);
            ViewUtils.visible(image);
            ViewUtils.disabled(editor);
            editor.setText(LangUtils.defaultIfNull(getValue(), ""));
            editable = false;
        }

        /**
         * Sets saving and shows the loader first; if validation fails, saving is cleared and
         * showValidationMessage hides the loader while the editor stays open for correction.
         */
        protected void save() {
            saving = true;
            ViewUtils.visible(loader);

            String value = editor.getText().toString();
            if (!validate(value)) {
                saving = false;
                showValidationMessage();
                return;
            }

            Attribute attribute = new Attribute(getAttributeId(), value);
            attribute.setField(new Field(name));
            // saving is cleared before toogleEditable, because toogleEditable returns early while
            // saving is true and the editor would stay open.
            UserService.shared.update(new Attribute[]{attribute}, new ServiceCallback<User>() {
                @Override
                public void onResponse(Exception e, User user) {
                    saving = false;
                    if (user != null) AppSession.setUser(user);
                    toogleEditable();

                    if (e == null && user != null) {
                        showSubmitSuccessMessage();
                        return;
                    }

                    showSubmitErrorMessage();
                }
            });
        }

        /**
         * The base rule only rejects empty input; the name editor uses it unchanged.
         */
        protected boolean validate(String value) {
            return !LangUtils.isEmpty(value);
        }

        protected void showValidationMessage() {
            ViewUtils.gone(loader);
            // Title and button text are looked up by name, for example account_email_error_title
            // and account_email_error_btn_confirm for the email field.
            DialogUtils.error(
                    (MainActivity)context,
                    ResourcesUtils.getString(
                            context,
                            ResourcesUtils.getIdentifier(context, "account_" + name + "_error_title", "string")),
                    null,
                    ResourcesUtils.getString(
                            context,
                            ResourcesUtils.getIdentifier(context, "account_" + name + "_error_btn_confirm", "string")),
                    null);
        }

        protected void showSubmitErrorMessage() {
            DialogUtils.fail((MainActivity) context, null);
        }

        /**
         * The message string is resolved by name, for example account_phone_success for the phone
         * field.
         */
        protected void showSubmitSuccessMessage() {
            DialogUtils.cafebar(
                    context,
                    ResourcesUtils.getString(context, ResourcesUtils.getIdentifier(context, "account_" + name + "_success", "string")));
        }

        public boolean isEditable() {
            return editable;
        }
    }

    private class NameEditFieldManager extends EditFieldManager {

        public NameEditFieldManager(Context context, View view) {
            super(context, view, "name");
        }

        @Override
        protected String getValue() {
            return AppSession.getUser().getName();
        }

        @Override
        protected Long getAttributeId() {
            return AppConstants.User.Attribute.ID_NAME;
        }
    }

    private class EmailEditFieldManager extends EditFieldManager {

        public EmailEditFieldManager(Context context, View view) {
            super(context, view, "email");
        }

        @Override
        protected boolean validate(String value) {
            // The entire string must match Patterns.EMAIL_ADDRESS, since matches() accepts no
            // partial match.
            return !TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();
        }

        @Override
        protected String getValue() {
            // Anonymous users always show an empty email rather than the session user's value.
            return AppSession.isAnonymousUser() ? "" : AppSession.getUser().getEmail();
        }

        @Override
        protected Long getAttributeId() {
            return AppConstants.User.Attribute.ID_EMAIL;
        }
    }

    private class PhoneEditFieldManager extends EditFieldManager {

        public PhoneEditFieldManager(Context context, View view) {
            super(context, view, "phone");
        }

        @Override
        protected boolean validate(String value) {
            // The entire string must match Patterns.PHONE; empty input is rejected before the
            // pattern is tried.
            return !TextUtils.isEmpty(value) && Patterns.PHONE.matcher(value).matches();
        }

        @Override
        protected String getValue() {
            return AppSession.getUser().getPhone();
        }

        @Override
        protected Long getAttributeId() {
            return AppConstants.User.Attribute.ID_PHONE;
        }
    }

    /**
     * Image adapter for the FishBun picker: grid thumbnails are center-cropped, detail views
     * fit-centered, and the source data is cached on disk.
     */
    public static class AccountImageGlideAdapter implements ImageAdapter {

        @Override
        public void loadImage(Context context, ImageView imageView, Uri imageUri) {
            Glide.with(context).load(imageUri).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }

        @Override
        public void loadDetailImage(Context context, ImageView imageView, Uri imageUri) {
            Glide.with(context).load(imageUri).asBitmap().fitCenter().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }
    }
}
