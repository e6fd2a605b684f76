/*
 * Robolectric tests that drive MainActivity through the account area. They cover editing the name
 * and avatar behind the camera permission, saving the zoomed avatar, validation errors for email
 * and name, saved interests, following from a follower's profile, and a profile's linked lists.
 * Each test signs users up through Harness and opens the main activity. It then moves between
 * fragments with the helpers at the bottom: account, profileOfAFollower and row. Because service
 * calls answer asynchronously, every step that waits on them polls with await. None of the tests
 * checks a result straight after a click.
 */
package com.ixbevio;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.Friend;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.BenefitService;
import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.services.children.app.NGOService;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.services.parents.app.ServiceCallback;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.fragments.children.accounts.AccountFragment;
import com.ixbevio.ui.fragments.children.accounts.PreferencesFragment;
import com.ixbevio.ui.fragments.children.benefits.BenefitsFilteredFragment;
import com.ixbevio.ui.fragments.children.friends.FollowersFragment;
import com.ixbevio.ui.fragments.children.friends.FriendsFragment;
import com.ixbevio.ui.fragments.children.friends.ProfileFriendFragment;
import com.ixbevio.ui.fragments.children.ngos.CauseFragment;
import com.ixbevio.ui.fragments.children.ngos.NGOSFilteredFragment;
import com.ixbevio.ui.fragments.children.wallets.WalletFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.ixbevio.Harness.await;
import static com.ixbevio.Harness.dialogText;
import static com.ixbevio.Harness.main;
import static com.ixbevio.Harness.shown;
import static com.ixbevio.Harness.signUp;
import static com.ixbevio.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class AccountTest {

    /**
     * Runs once, before any test in the class, so every test talks to the API that Harness.api()
     * provides.
     */
    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void theAccountEditsTheNameInPlaceAndTakesAPickedAvatar() throws Exception {
        // The user just signed up becomes the session user. Later assertions read that user from
        // AppSession.
        signUp("Ana", "ana.account@example.com");
        MainActivity main = main(null);
        View account = account(main);
        // Tapping the name row makes the field editable. The await below checks both that the new
        // name was saved and that the field was disabled again.
        account.findViewById(R.id.con_img_name).performClick();
        EditText name = account.findViewById(R.id.txt_name);
        name.setText("Ana Maria");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Polls because the name is saved asynchronously.
        await(() -> "Ana Maria".equals(AppSession.getUser().getName()) && !name.isEnabled());

        // Without the camera the picker waits for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // With the camera denied, the click requests the permission and does not open the picker.
        // Only CAMERA may appear in the request.
        account.findViewById(R.id.img_edit_profile).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is passed back to the activity the way the system would pass it. The second
        // click then starts the picker for a result.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        account.findViewById(R.id.img_edit_profile).performClick();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        // The picker activity is built from the component in the request's intent, so its own flow
        // runs. It starts an activity of its own, whose result is simulated just below.
        Activity picker = Robolectric.buildActivity(Class.forName(album.intent.getComponent().getClassName()).asSubclass(Activity.class), album.intent).setup().get();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 600 by 400 PNG, not a square, is used as the picked photo.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The result goes through two steps. The picker gets the file URI and finishes with its
        // own result, and that result is then delivered to MainActivity as the answer to the album
        // request.
        shadowOf(main).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload is done once the avatar URL points under the API's /images/avatar- path.
        await(() -> AppSession.getUser().getAvatar() != null && AppSession.getUser().getAvatar().startsWith(Harness.api().url() + "/images/avatar-"));

        // Back on the account, the new avatar zooms and is saved to the gallery.
        main.onBackPressed();
        // Going back left the wallet on screen, so account() opens the account again and returns
        // its new view.
        View again = account(main);
        // The avatar gets its click listener asynchronously, so clicking before it is set would do
        // nothing.
        await(() -> again.findViewById(R.id.img_profile).hasOnClickListeners());
        again.findViewById(R.id.img_profile).performClick();
        // The zoom dialog is added to the shown fragment's child manager under the tag "dialog".
        FragmentManager child = shown(main).getChildFragmentManager();
        await(() -> child.findFragmentByTag("dialog") != null && child.findFragmentByTag("dialog").getView().findViewById(R.id.img_download).isShown());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                main.getString(R.string.app_name) + "/profile_picture_Ana Maria.jpeg");
        // A save that cannot be written (here a file stands where the folder goes) ends with its error.
        saved.getParentFile().getParentFile().mkdirs();
        // A plain file is created where the album folder should go, so the first download cannot
        // write there.
        assertTrue(saved.getParentFile().createNewFile());
        child.findFragmentByTag("dialog").getView().findViewById(R.id.img_download).performClick();
        await(() -> main.getString(R.string.zoom_download_error).equals(ShadowToast.getTextOfLatestToast()));
        // Removing that file lets the second attempt create the folder and save.
        assertTrue(saved.getParentFile().delete());
        // The dialog is closed and opened again so the second download runs in a new dialog.
        child.findFragmentByTag("dialog").getView().findViewById(R.id.img_close).performClick();
        await(() -> child.findFragmentByTag("dialog") == null);
        again.findViewById(R.id.img_profile).performClick();
        await(() -> child.findFragmentByTag("dialog") != null && child.findFragmentByTag("dialog").getView().findViewById(R.id.img_download).isShown());
        child.findFragmentByTag("dialog").getView().findViewById(R.id.img_download).performClick();
        await(() -> saved.exists());
    }

    @Test
    public void aBadEmailOrAnEmptyNameShowsItsError() throws Exception {
        signUp("Bea", "bea.account@example.com");
        MainActivity main = main(null);
        View account = account(main);
        account.findViewById(R.id.con_img_email).performClick();
        EditText email = account.findViewById(R.id.txt_email);
        // The value has no @ sign, so it is rejected.
        email.setText("bea at example");
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(dialogText(main, main.getString(R.string.account_email_error_title)));
        // The rejected email is not saved; the session still holds the original email.
        assertEquals("bea.account@example.com", AppSession.getUser().getEmail());

        // Back dismisses the error dialog, so the same account view can be reused.
        main.onBackPressed();
        account.findViewById(R.id.con_img_name).performClick();
        EditText name = account.findViewById(R.id.txt_name);
        // An empty name must also be rejected and leave the saved name unchanged.
        name.setText("");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNotNull(dialogText(main, main.getString(R.string.account_name_error_title)));
        assertEquals("Bea", AppSession.getUser().getName());
    }

    @Test
    public void chosenInterestsAreSavedOnLeaving() throws Exception {
        signUp("Ivo", "ivo.account@example.com");
        MainActivity main = main(null);
        account(main).findViewById(R.id.con_preferences).performClick();
        await(() -> shown(main) instanceof PreferencesFragment && text(shown(main).getView(), "Music") != null);
        View preferences = shown(main).getView();
        // row() climbs from the label to its list row, so the click reaches the row's listener.
        row(text(preferences, "Sports")).performClick();
        row(text(preferences, "Music")).performClick();
        // Two picks out of the five interests on offer.
        assertNotNull(text(preferences, "2 of 5 interests selected"));

        // The interests are saved when the screen is left. Opening it again must show the same
        // count.
        main.onBackPressed();
        await(() -> shown(main) instanceof AccountFragment);
        shown(main).getView().findViewById(R.id.con_preferences).performClick();
        await(() -> shown(main) instanceof PreferencesFragment && text(shown(main).getView(), "2 of 5 interests selected") != null);
    }

    @Test
    public void aFollowerOpensAProfileWhereFollowingChangesBothLists() throws Exception {
        // Setting the referrer to the first user's id before the second sign-up makes the first
        // user show up among the second user's followers.
        User ana = signUp("Ana", "ana.friends@example.com");
        AppSession.putString(AppSession.Key.UserReferrer, String.valueOf(ana.getId()));
        User ben = signUp("Ben", "ben.friends@example.com");
        MainActivity main = main(null);
        View profile = profileOfAFollower(main, "Ana");

        text(profile, "Following").performClick();
        await(() -> text(profile, "Follow") != null);
        // After unfollowing, the first user's followers and the second user's followings add up to
        // 0.
        assertEquals(0, count(UserService.shared::getFollowers, ana) + count(UserService.shared::getFollowings, ben));
        text(profile, "Follow").performClick();
        await(() -> text(profile, "Following") != null);
        // After following again, each list has one entry, so 1 + 1 = 2.
        assertEquals(2, count(UserService.shared::getFollowers, ana) + count(UserService.shared::getFollowings, ben));

        // Back from the profile, the followers list shows its rows again.
        main.onBackPressed();
        // The back press must return to the followers list with its rows rebuilt.
        await(() -> shown(main) instanceof FollowersFragment && text(shown(main).getView(), "Ana") != null);
    }

    @Test
    public void aProfileShowsTheirFriendsPagedTheirCausesBenefitsAndCampaigns() throws Exception {
        User ana = signUp("Ana", "ana.profile@example.com");
        // Eleven users (i from 0 to 10), all with the first user as referrer. The first is named
        // Ben and the rest Fan 1 to Fan 10.
        for (int i = 0; i <= 10; i++) {
            AppSession.putString(AppSession.Key.UserReferrer, String.valueOf(ana.getId()));
            signUp(i == 0 ? "Ben" : "Fan " + i, "fan" + i + ".profile@example.com");
        }
        // Signing up again with the first email makes that user the session user, so the donation,
        // purchase and click below are made by that user.
        signUp("Ana", "ana.profile@example.com");
        // One slot per callback result. The await ends only when all three have answered.
        final Object[] done = new Object[3];
        NGOService.shared.donate(1L, 101L, 10.0, (e, user) -> done[0] = user);
        BenefitService.shared.buy(1L, 11L, new Attribute[0], (e, code) -> done[1] = code);
        CampaignService.shared.click(2L, (e, ok) -> done[2] = ok);
        await(() -> done[0] != null && done[1] != null && done[2] != null);

        // Signing in as the first fan, whose followers include the user created at the start of
        // the test.
        signUp("Ben", "fan0.profile@example.com");
        MainActivity main = main(null);
        View profile = profileOfAFollower(main, "Ana");
        RecyclerView campaigns = profile.findViewById(R.id.list_campaigns), popular = profile.findViewById(R.id.list_popular);
        // One campaign was clicked, so exactly one campaign row is expected.
        await(() -> campaigns.getAdapter().getItemCount() == 1 && popular.getAdapter().getItemCount() > 0);

        profile.findViewById(R.id.con_data_support).performClick();
        // One donation was made, so the filtered causes list should hold a single row.
        await(() -> shown(main) instanceof NGOSFilteredFragment && ((RecyclerView) shown(main).getView().findViewById(R.id.list)).getChildCount() == 1);
        ((RecyclerView) shown(main).getView().findViewById(R.id.list)).getChildAt(0).performClick();
        await(() -> shown(main) instanceof CauseFragment);
        // Two back presses: one from the cause to the filtered list, then one to the profile.
        main.onBackPressed();
        main.onBackPressed();
        await(() -> shown(main) instanceof ProfileFriendFragment);
        shown(main).getView().findViewById(R.id.con_data_saving).performClick();
        await(() -> shown(main) instanceof BenefitsFilteredFragment);
        main.onBackPressed();
        await(() -> shown(main) instanceof ProfileFriendFragment);
        shown(main).getView().findViewById(R.id.con_friends).performClick();
        // The wait ends only once the row for the last fan signed up has been laid out.
        await(() -> shown(main) instanceof FriendsFragment && text(shown(main).getView(), "Fan 10") != null);
    }

    /**
     * Same shape as UserService's getFollowers and getFollowings, so count() can take either as a
     * method reference.
     */
    private interface Page {
        void get(Long id, int page, ServiceCallback<Friend[]> callback);
    }

    /** The users on the first page of a user's list, as the stand-in answers it. */
    private static int count(Page list, User user) throws Exception {
        // A one-element array lets the callback lambda hand back its result.
        final Friend[][] page = new Friend[1][];
        // Only page 1 is requested, so larger lists count only their first page.
        list.get(user.getId(), 1, (e, friends) -> page[0] = friends);
        await(() -> page[0] != null);
        return page[0].length;
    }

    /** The profile of a follower, opened from the account's follower count. */
    private static View profileOfAFollower(MainActivity main, String name) throws Exception {
        // The followers count on the account opens the followers list.
        account(main).findViewById(R.id.con_followers).performClick();
        await(() -> shown(main) instanceof FollowersFragment && text(shown(main).getView(), name) != null);
        row(text(shown(main).getView(), name)).performClick();
        await(() -> shown(main) instanceof ProfileFriendFragment && shown(main).getView() != null);
        return shown(main).getView();
    }

    /** The account, opened from the wallet's avatar. */
    private static View account(MainActivity main) throws Exception {
        await(() -> shown(main) instanceof WalletFragment && shown(main).getView() != null);
        shown(main).getView().findViewById(R.id.img_profile).performClick();
        await(() -> shown(main) instanceof AccountFragment && shown(main).getView() != null);
        return shown(main).getView();
    }

    private static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }
}
