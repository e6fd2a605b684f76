/*
 * Drives the benefit screens of MainActivity under Robolectric against the Harness API. Each test
 * signs users up, earns coins by referral sign-ups, and walks from the wallet into the benefits
 * list and a benefit's tiers by clicking rows. It then checks the shown fragments, row texts,
 * dialogs, balances and tracked events. The helpers share one path: shown reads the fragment in
 * R.id.frame, list forces that fragment's RecyclerView to lay out so rows are bound, and holder,
 * row and rowNamed pick rows by type, position or name. Results from services come back through
 * one-element arrays that Harness.await waits on.
 */
package com.ixbevio;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Attribute;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.BenefitService;
import com.ixbevio.services.children.app.GameService;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.activities.children.app.SplashActivity;
import com.ixbevio.ui.adapters.children.BenefitCongratulationAdapter;
import com.ixbevio.ui.adapters.children.CouponsGroupAdapter;
import com.ixbevio.ui.fragments.children.benefits.BenefitDiscountFragment;
import com.ixbevio.ui.fragments.children.benefits.BenefitFormFragment;
import com.ixbevio.ui.fragments.children.benefits.BenefitsFilteredFragment;
import com.ixbevio.ui.fragments.children.benefits.BenefitsFragment;
import com.ixbevio.ui.fragments.children.benefits.CongratulationFragment;
import com.ixbevio.ui.fragments.children.benefits.CouponsFragment;
import com.ixbevio.ui.fragments.children.benefits.CouponsGroupFragment;
import com.ixbevio.ui.fragments.children.benefits.RedeemersFragment;
import com.ixbevio.ui.fragments.children.benefits.TiersFragment;
import com.ixbevio.ui.fragments.children.benefits.TiersStep1Fragment;
import com.ixbevio.ui.fragments.children.benefits.TiersStep2Fragment;
import com.ixbevio.ui.fragments.children.friends.ProfileFriendFragment;
import com.ixbevio.ui.fragments.children.ngos.NGOSFragment;
import com.ixbevio.ui.fragments.children.wallets.WalletFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {

    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void redeemABenefit() throws Exception {
        // Three invited friends bring the balance to 150, which is 50 coins each.
        User user = withCoins("Bea", "bea@example.com", 3);
        assertEquals(150.0, Harness.api().balance(user.getId()), 0.001);
        // Position 0 of the benefits list opens onto a TiersFragment, and its row 0 leads to the
        // congratulation page.
        MainActivity main = tiers(0);
        assertTrue(shown(main) instanceof TiersFragment);
        click(main, 0);
        Harness.await(() -> shown(main) instanceof CongratulationFragment && holder(main, BenefitCongratulationAdapter.ConfirmViewHolder.class) != null);
        holder(main, BenefitCongratulationAdapter.ConfirmViewHolder.class).itemView.findViewById(R.id.btn_submit).performClick();
        Harness.await(() -> holder(main, BenefitCongratulationAdapter.CodeViewHolder.class) != null);
        assertEquals("COFFEE-FREE-30", text(holder(main, BenefitCongratulationAdapter.CodeViewHolder.class).itemView, R.id.txt_code));
        // The redeemed tier costs 30: 150 - 30 = 120, both on the API and in the session wallet.
        assertEquals(120.0, Harness.api().balance(user.getId()), 0.001);
        assertEquals(120.0, AppSession.getWallet().getBalance(), 0.001);
        // Back from a redeemed benefit goes to the wallet; the coupon is in my coupons.
        main.onBackPressed();
        // The adapter must be bound before row 1 can be clicked, so the wait includes it.
        Harness.await(() -> shown(main) instanceof WalletFragment && list(main).getAdapter() != null);
        click(main, 1);
        Harness.await(() -> shown(main) instanceof CouponsGroupFragment && holder(main, CouponsGroupAdapter.TransactionViewHolder.class) != null);
        assertEquals("Get it", text(holder(main, CouponsGroupAdapter.TransactionViewHolder.class).itemView, R.id.txt_action));
        // A second benefit bought right after shows at the first next visit.
        main.onBackPressed();
        // Bought through the service while the coupons page is closed, so the next visit has to
        // fetch it, giving two items: the first coupon and this one.
        buy(3L, 31L);
        Harness.await(() -> shown(main) instanceof WalletFragment && list(main).getAdapter() != null);
        click(main, 1);
        Harness.await(() -> shown(main) instanceof CouponsGroupFragment && list(main).getAdapter() != null);
        assertEquals(2, list(main).getAdapter().getItemCount());
    }

    @Test
    public void useMyCouponsAndPrizes() throws Exception {
        // One invite gives 50 coins; tier 11 of benefit 1 is then bought directly.
        withCoins("Cleo", "cleo@example.com", 1);
        buy(1L, 11L);
        final Boolean[] won = new Boolean[1];
        // Winning game 1 adds a second item to the coupons list, which shows the Play action.
        GameService.shared.winned(1L, (error, value) -> won[0] = value);
        Harness.await(() -> won[0] != null);
        MainActivity main = start();
        Harness.await(() -> shown(main) instanceof WalletFragment);
        click(main, 1);
        Harness.await(() -> shown(main) instanceof CouponsGroupFragment && list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 2);
        assertEquals("Play", text(holder(main, CouponsGroupAdapter.GameViewHolder.class).itemView, R.id.txt_action));
        // The transaction row opens the coupons page, and row 1 there opens the congratulation
        // page with the code.
        holder(main, CouponsGroupAdapter.TransactionViewHolder.class).itemView.performClick();
        Harness.await(() -> shown(main) instanceof CouponsFragment);
        click(main, 1);
        Harness.await(() -> shown(main) instanceof CongratulationFragment);
        // The count is read before the tap so that the single new event can be found at index
        // tracks.
        int tracks = Harness.api().tracks.size();
        View code = holder(main, BenefitCongratulationAdapter.CodeViewHolder.class).itemView;
        assertEquals("COFFEE-FREE-30", text(code, R.id.txt_code));
        code.findViewById(R.id.con_code).performClick();
        Harness.await(() -> Harness.api().tracks.size() == tracks + 1);
        assertEquals("UserRedeemBenefitCode", Harness.api().tracks.get(tracks).get("type").getAsString());
        assertEquals("Show the code at the counter", text(holder(main, BenefitCongratulationAdapter.RedeemViewHolder.class).itemView, R.id.txt_description));
        final List<Marker> markers = new ArrayList<>();
        ((MapView) holder(main, BenefitCongratulationAdapter.MapViewHolder.class).itemView.findViewById(R.id.map)).getMapAsync(map -> markers.addAll(map.getMarkers()));
        Harness.await(() -> !markers.isEmpty());
        assertEquals("Coffee Corner Downtown", markers.get(0).getTitle());
        holder(main, BenefitCongratulationAdapter.FriendsViewHolder.class).itemView.findViewById(R.id.btn_submit).performClick();
        // Sharing starts a chooser; receiveResult delivers RESULT_OK for that intent back to the
        // activity.
        Harness.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        shadowOf(main).receiveResult(share, Activity.RESULT_OK, null);
        holder(main, BenefitCongratulationAdapter.RedeemersViewHolder.class).itemView.performClick();
        // The redeemers list has to include Cleo, who redeemed the coupon above.
        Harness.await(() -> shown(main) instanceof RedeemersFragment && rowNamed(main, "Cleo") != null);
        main.onBackPressed();
        // Back returns to the congratulation page, whose donate button opens the NGO list.
        Harness.await(() -> shown(main) instanceof CongratulationFragment && holder(main, BenefitCongratulationAdapter.DonateViewHolder.class) != null);
        holder(main, BenefitCongratulationAdapter.DonateViewHolder.class).itemView.findViewById(R.id.btn_submit).performClick();
        Harness.await(() -> shown(main) instanceof NGOSFragment);
    }

    @Test
    public void aFriendsBenefits() throws Exception {
        User friend = Harness.signUp("Dani", "dani@example.com");
        // Eleven guests join through Dani's invitation (a sign-in bonus each) and redeem the free coffee, then Dani.
        for (int i = 0; i < 11; i++) {
            // Each guest signs up with Dani's id stored as referrer, then buys tier 11 of benefit
            // 1.
            AppSession.putString(AppSession.Key.UserReferrer, String.valueOf(friend.getId()));
            Harness.signUp("Guest " + i, "guest" + i + ".dani@example.com");
            buy(1L, 11L);
        }
        // With the key removed, later sign-ups carry no referrer.
        AppSession.remove(AppSession.Key.UserReferrer);
        // Signing Dani in again makes Dani the buyer, so Dani is the twelfth redeemer, after 11
        // guests.
        Harness.signUp("Dani", "dani@example.com");
        buy(1L, 11L);
        // Eva becomes the signed-in user who then opens the first benefit's tiers.
        withCoins("Eva", "eva@example.com", 1);
        MainActivity main = tiers(0);
        click(main, 0);
        Harness.await(() -> shown(main) instanceof CongratulationFragment && holder(main, BenefitCongratulationAdapter.RedeemersViewHolder.class) != null);
        holder(main, BenefitCongratulationAdapter.RedeemersViewHolder.class).itemView.performClick();
        // The first page holds ten redeemers; laying out its end asks for the next page, where Dani is.
        Harness.await(() -> shown(main) instanceof RedeemersFragment && rowNamed(main, "Dani") != null);
        // 11 guests plus Dani make 12 rows, so more than ten means the second page was appended.
        assertTrue(list(main).getAdapter().getItemCount() > 10);
        rowNamed(main, "Dani").performClick();
        Harness.await(() -> shown(main) instanceof ProfileFriendFragment);
        // The profile's con_data_saving row opens a filtered benefits page whose list holds a
        // single benefit.
        shown(main).getView().findViewById(R.id.con_data_saving).performClick();
        Harness.await(() -> shown(main) instanceof BenefitsFilteredFragment && list(main).getAdapter() != null);
        assertEquals(1, list(main).getAdapter().getItemCount());
        assertEquals("Get it", text(row(main, 0), R.id.txt_action));
    }

    @Test
    public void aTierTheBalanceCannotPayIsGreyed() throws Exception {
        // Fede has no invited friends, so row 0 is greyed and row 1 is not.
        Harness.signUp("Fede", "fede@example.com");
        MainActivity main = tiers(0);
        int grey = main.getResources().getColor(R.color.textPrimaryDisable);
        TextView coffee = row(main, 0).findViewById(R.id.txt_action), discount = row(main, 1).findViewById(R.id.txt_action);
        assertEquals(grey, coffee.getCurrentTextColor());
        assertNotEquals(grey, discount.getCurrentTextColor());
        row(main, 0).performClick();
        Harness.await(() -> dialog(main) != null);
        // Clicking the greyed row opens a dialog whose subtitle says the balance is too low.
        assertEquals(main.getString(R.string.benefit_tier_balance_insufficient), text(dialog(main), R.id.txt_subtitle));
        // The greyed row, reused for the tier the balance pays, shows it in its own colours.
        RecyclerView list = list(main);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertEquals(discount.getCurrentTextColor(), coffee.getCurrentTextColor());
    }

    @Test
    public void aDiscountShowsItsPageAndACodeToCopy() throws Exception {
        Harness.signUp("Gala", "gala@example.com");
        MainActivity main = tiers(0);
        click(main, 1);
        Harness.await(() -> shown(main) instanceof BenefitDiscountFragment && shown(main).getView() != null);
        View page = shown(main).getView();
        // The discount page loads its web page at /pages/benefit-1-discount under the API url and
        // shows the code, which a tap on the footer copies.
        assertEquals(Harness.api().url() + "/pages/benefit-1-discount", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("COFFEE10", text(page, R.id.txt_code));
        page.findViewById(R.id.con_footer).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("COFFEE10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aStepBenefitGoesStepByStep() throws Exception {
        withCoins("Hugo", "hugo@example.com", 3);
        // Position 2 is a step benefit: its first page lists two choices, and row 1 leads to the
        // second step.
        MainActivity main = tiers(2);
        assertTrue(shown(main) instanceof TiersStep1Fragment);
        assertEquals(2, list(main).getAdapter().getItemCount());
        click(main, 1);
        Harness.await(() -> shown(main) instanceof TiersStep2Fragment && list(main).getAdapter() != null);
        assertEquals("Choose your combo", text(row(main, 0), R.id.txt_action));
        click(main, 0);
        Harness.await(() -> shown(main) instanceof CongratulationFragment && holder(main, BenefitCongratulationAdapter.ConfirmViewHolder.class) != null);
        // The confirm title names the price, 150, which is the whole balance from three invites.
        assertTrue(text(holder(main, BenefitCongratulationAdapter.ConfirmViewHolder.class).itemView, R.id.txt_title).contains("150"));
    }

    @Test
    public void aFormTierShowsAnErrorForAnEmptyOrWrongField() throws Exception {
        // Two invites give 100 coins; the balance stays 100 after each rejected attempt and drops
        // to 0 on the valid one.
        User user = withCoins("Ines", "ines@example.com", 2);
        MainActivity main = tiers(1);
        click(main, 0);
        Harness.await(() -> shown(main) instanceof BenefitFormFragment && shown(main).getView() != null);
        View page = shown(main).getView();
        TableLayout form = page.findViewById(R.id.form);
        // Each form row holds its input under the tag field_edit; row 0 is the phone and row 1 the
        // email.
        EditText phone = form.getChildAt(0).findViewWithTag("field_edit"), email = form.getChildAt(1).findViewWithTag("field_edit");
        assertEquals("Phone number", phone.getHint().toString());
        assertEquals("Email", email.getHint().toString());
        // First the phone is empty, then the email has no @, and the third pair is valid.
        String[][] attempts = {{"", "ines@example.com"}, {"1155550000", "ines-at-example"}, {"1155550000", "ines@example.com"}};
        for (String[] attempt : attempts) {
            phone.setText(attempt[0]);
            email.setText(attempt[1]);
            page.findViewById(R.id.btn_submit).performClick();
            Harness.await(() -> dialog(main) != null);
            // Comparing by reference picks out the third array as the attempt expected to succeed.
            boolean last = attempt == attempts[2];
            assertEquals(main.getString(last ? R.string.dialog_congratulations : R.string.dialog_error), text(dialog(main), R.id.txt_title));
            assertEquals(last ? 0.0 : 100.0, Harness.api().balance(user.getId()), 0.001);
            // Waiting for the tag to clear stops the next attempt from finding the old dialog.
            dialog(main).getDialog().cancel();
            Harness.await(() -> dialog(main) == null);
        }
    }

    // ----- Helpers --------------------------------------------------------------------------

    /** A signed-in user who invited friends: each friend who signs up with the user as referrer earns the user coins. */
    static User withCoins(String name, String email, int invites) throws Exception {
        User user = Harness.signUp(name, email);
        for (int i = 0; i < invites; i++) {
            AppSession.putString(AppSession.Key.UserReferrer, String.valueOf(user.getId()));
            Harness.signUp("Friend " + i, "friend" + i + "." + email);
        }
        AppSession.remove(AppSession.Key.UserReferrer);
        // Signing the user up again at the end makes them the signed-in user once more, after the
        // friends' sign-ups.
        return Harness.signUp(name, email);
    }

    /** The app from its start to the tiers of the benefit at this position of the benefits list. */
    static MainActivity tiers(int benefit) throws Exception {
        MainActivity main = start();
        Harness.await(() -> shown(main) instanceof WalletFragment);
        click(main, 0);
        Harness.await(() -> shown(main) instanceof BenefitsFragment && list(main).getAdapter() != null);
        click(main, benefit);
        // The wait ends on any fragment that replaced the benefits list and has its own list
        // bound.
        Harness.await(() -> !(shown(main) instanceof BenefitsFragment) && list(main).getAdapter() != null);
        return main;
    }

    /**
     * Returns null when no fragment with the tag dialog is shown.
     */
    static android.support.v4.app.DialogFragment dialog(MainActivity main) {
        return (android.support.v4.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static String text(android.support.v4.app.DialogFragment dialog, int id) {
        // Views are looked up from the content root of the dialog's window.
        return text(dialog.getDialog().findViewById(android.R.id.content), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Buys a tier for the signed-in user through the app's service; returns the code. */
    static String buy(long benefit, long tier) throws Exception {
        final String[] code = new String[1];
        final Exception[] failed = new Exception[1];
        BenefitService.shared.buy(benefit, tier, new Attribute[0], (error, value) -> { failed[0] = error; code[0] = value; });
        Harness.await(() -> code[0] != null || failed[0] != null);
        // The error is rethrown, so a failed buy fails the calling test.
        if (failed[0] != null) throw failed[0];
        return code[0];
    }

    /** The app from its launcher, with the permissions it asks for granted. */
    static MainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // The splash is set up but not shown, and the intent it starts builds MainActivity, so
        // MainActivity gets the splash's extras.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static RecyclerView list(MainActivity main) {
        RecyclerView list = shown(main).getView().findViewById(R.id.list);
        // Without visible() the list is never laid out on its own, so it is measured and laid out
        // at 1080 by 8000 whenever a layout is pending or its height differs. The tall size binds
        // many rows at once for findViewHolderForAdapterPosition.
        if (list.isLayoutRequested() || list.getHeight() != 8000) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 8000);
        }
        return list;
    }

    static <T extends RecyclerView.ViewHolder> T holder(MainActivity main, Class<T> type) {
        RecyclerView list = list(main);
        // A position with no bound row gives null, which isInstance rejects; the first holder of
        // the type wins, otherwise null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder)) return type.cast(holder);
        }
        return null;
    }

    static View row(MainActivity main, int position) {
        // The position needs a bound row, otherwise findViewHolderForAdapterPosition returns null
        // and this throws.
        return list(main).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row of a list of users that shows this name. */
    static View rowNamed(MainActivity main, String name) {
        RecyclerView list = list(main);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // Rows are matched on txt_description, and unbound positions are skipped.
            if (holder != null && name.equals(text(holder.itemView, R.id.txt_description))) return holder.itemView;
        }
        return null;
    }

    static void click(MainActivity main, int position) {
        row(main, position).performClick();
    }
}
