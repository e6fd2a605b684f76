/*
 * Robolectric tests that drive the app's main screen through its real start path: SplashActivity
 * is built, the MainActivity intent it records is built next, and the tests then wait for posted
 * work to settle. The static helpers are shared with another test class. They start the app, open
 * drawer items, wait for the fragment in the frame container and for progress dialogs to close,
 * and click campaigns from the lockscreen queue. Each test first signs up users and records clicks
 * through Harness and the shared services, then starts the app, so the screens load data that
 * already exists. Expected values are read back from Harness.api() rather than hard-coded. The
 * shared state includes CampaignService.shared, WalletService.shared, AppSession and the api.url
 * system property.
 */
package com.ixbevio;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.robinhood.ticker.TickerView;
import com.ixbevio.app.utils.AppConstants;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Campaign;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.services.children.app.WalletService;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.activities.children.app.SplashActivity;
import com.ixbevio.ui.fragments.children.accounts.AccountFragment;
import com.ixbevio.ui.fragments.children.benefits.BenefitsFragment;
import com.ixbevio.ui.fragments.children.benefits.BenefitsGamesFragment;
import com.ixbevio.ui.fragments.children.benefits.CouponsGroupFragment;
import com.ixbevio.ui.fragments.children.campaigns.CampaignLeadFragment;
import com.ixbevio.ui.fragments.children.commons.WebFragment;
import com.ixbevio.ui.fragments.children.dialogs.BonusDialogFragment;
import com.ixbevio.ui.fragments.children.dialogs.CampaignZoomDialogFragment;
import com.ixbevio.ui.fragments.children.friends.ReferralFragment;
import com.ixbevio.ui.fragments.children.friends.WinCoinsFragment;
import com.ixbevio.ui.fragments.children.games.AchievementsFragment;
import com.ixbevio.ui.fragments.children.gifts.GiftsFragment;
import com.ixbevio.ui.fragments.children.help.HelpFragment;
import com.ixbevio.ui.fragments.children.ngos.NGOSFragment;
import com.ixbevio.ui.fragments.children.settings.SettingsFragment;
import com.ixbevio.ui.fragments.children.wallets.WalletFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.CampaignsTransactionsFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.TransactionFragment;
import com.ixbevio.ui.fragments.children.wallets.transactions.TransactionsFragment;
import com.ixbevio.utils.NumberUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its drawer, the wallet, the transaction history and the campaign zoom. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * Runs once before any test in the class. The returned value is discarded here, but later
     * calls to Harness.api() read balances, amounts and likes from it.
     */
    @BeforeClass public static void api() { Harness.api(); }

    // Helpers, shared with SettingsHelpTest

    /** The app's start for a signed-up user with the permissions granted: SplashActivity, then the MainActivity it starts. */
    static MainActivity start() throws Exception {
        // Permissions are granted before the splash is built, so the start path runs as it does
        // for a user who has already allowed them all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // Animations end at once, as with the device's animator scale off: the sign-in bonus confetti never ends otherwise.
        ValueAnimator.setDurationScale(0f);
        // With a null intent, Robolectric gives the splash a plain intent with no action or
        // extras.
        return follow(null);
    }

    /** Starts SplashActivity with the intent (the START action's target) and the MainActivity it forwards to. */
    static MainActivity follow(Intent intent) throws Exception {
        return launch(intent).get();
    }

    /** As follow, with the controller that takes the MainActivity through its life cycle. */
    static ActivityController<MainActivity> launch(Intent intent) throws Exception {
        // setup() takes the splash through create, start and resume. Robolectric records the
        // activity it starts instead of launching it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // getNextStartedActivity removes the recorded intent from the queue, so a later call sees
        // only activities started after this one.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        // The first screen is added by a posted transaction, so the frame is empty right after
        // setup; waiting for it avoids a null frame in the callers.
        Harness.await(() -> frame(main.get()) != null);
        idle();
        return main;
    }

    static Fragment frame(MainActivity main) {
        // Returns null until the first fragment transaction into R.id.frame has run.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static DialogFragment dialog(MainActivity main) {
        // Returns null when no fragment is tagged "dialog"; a fragment under that tag that is not
        // a DialogFragment would throw ClassCastException here.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static CharSequence text(View view, int id) {
        // Throws if the id is absent from the view (NullPointerException) or names a view that is
        // not a TextView (ClassCastException).
        return ((TextView) view.findViewById(id)).getText();
    }

    static CharSequence title(MainActivity main) {
        // toString() is needed so that assertEquals against a String compares content rather than
        // CharSequence types.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /** Runs the posted fragment transactions and the short delays the screens use. */
    static void idle() throws Exception {
        // Background work is waited for first, then main-looper tasks scheduled within the next
        // second are run (covering postDelayed calls up to 1 s), then the wait repeats for work
        // those tasks started.
        Harness.await(() -> true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Harness.await(() -> true);
    }

    static void drawer(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        // A screen opened from the drawer may show a ProgressDialog while it loads, so the helper
        // returns only once none is showing.
        Harness.await(() -> !loading());
    }

    /** Waits for the screen, and for the answers it asked for: the app's loader (AppLoader) holds the user until they come. */
    static void awaitFrame(MainActivity main, Class<?> type) throws Exception {
        Harness.await(() -> type.isInstance(frame(main)));
        idle();
        Harness.await(() -> !loading());
    }

    static boolean loading() {
        // ShadowDialog keeps every dialog shown in the test, dismissed ones included, so
        // isShowing() is what tells which ones are still up.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** Clicks the campaigns of the lockscreen queue, as the lockscreen's slider does, and returns them by id. */
    static Map<Long, Campaign> click(long... ids) throws Exception {
        // The queue is filled and then waited on, because the fill completes asynchronously.
        CampaignService.shared.fillStack(true);
        Harness.await(() -> CampaignService.shared.has());
        Map<Long, Campaign> queued = new LinkedHashMap<>();
        // Drains the queue: each get takes one item, and items without a campaign are skipped. The
        // map keeps queue order and keys each campaign by id, with a later duplicate id
        // overwriting an earlier one.
        while (CampaignService.shared.has()) {
            CampaignService.shared.get((error, item) -> { if (item.getCampaign() != null) queued.put(item.getCampaign().getId(), item.getCampaign()); });
        }
        Map<Long, Campaign> clicked = new LinkedHashMap<>();
        for (long id : ids) {
            // A one-slot array lets the lambda write the answer. null means no answer yet, so the
            // wait can tell "not answered" from false.
            Boolean[] done = new Boolean[1];
            CampaignService.shared.click(id, (error, ok) -> done[0] = ok);
            Harness.await(() -> done[0] != null);
            // Fails the test when the service reports the click as refused.
            assertTrue(done[0]);
            // The value is null if the id was not in the drained queue.
            clicked.put(id, queued.get(id));
        }
        return clicked;
    }

    static RecyclerView list(MainActivity main) {
        // Assumes the current frame has a view holding R.id.list; otherwise this throws
        // NullPointerException.
        return frame(main).getView().findViewById(R.id.list);
    }

    // Jobs

    @Test
    public void theDrawerOpensEachScreenAndBackReturnsToTheWallet() throws Exception {
        // The user and the click are recorded before start() so that the first load already sees a
        // balance that includes the click's reward.
        User user = Harness.signUp("Ana", "ana.drawer@example.com");
        click(1);
        MainActivity main = start();
        assertTrue(frame(main) instanceof WalletFragment);
        assertEquals(main.getString(R.string.nav_wallet), title(main));

        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        // The header balance arrives asynchronously, so it is polled until it matches the balance
        // the API reports for the user.
        Harness.await(() -> text(header, R.id.txt_profile_balance).toString().equals(NumberUtils.formatBalance(Harness.api().balance(user.getId()))));
        // A new user is at level 1. The level is a TextSwitcher, so its current child holds the
        // shown text.
        assertEquals("1", ((TextView) ((TextSwitcher) header.findViewById(R.id.txt_profile_level)).getCurrentView()).getText().toString());
        // No experience is earned yet, so the header shows 0 against the first level's goal.
        assertEquals(NumberUtils.formatExperience(0L, user.getLevel().getGoal()), text(header, R.id.txt_profile_experience).toString());

        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_coupons, CouponsGroupFragment.class);
        screens.put(R.id.nav_achievements, AchievementsFragment.class);
        screens.put(R.id.nav_gifts, GiftsFragment.class);
        screens.put(R.id.nav_settings, SettingsFragment.class);
        screens.put(R.id.nav_help, HelpFragment.class);
        screens.put(R.id.nav_win_coins, WinCoinsFragment.class);
        screens.put(R.id.nav_referral, ReferralFragment.class);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Only visible items are collected, in menu order, so hidden entries do not count toward
        // the expected list.
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) visible.add(menu.getItem(i).getItemId());
        }
        List<Integer> expected = new ArrayList<>(screens.keySet());
        // The wallet is the first visible item, followed by the seven screens in the map's
        // insertion order.
        expected.add(0, R.id.nav_wallet);
        assertEquals(expected, visible);

        // Each screen is opened from the wallet, and one back press must return to the wallet, so
        // none of them stacks on a previous one.
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            drawer(main, screen.getKey());
            assertEquals(screen.getValue(), frame(main).getClass());
            main.onBackPressed();
            idle();
            assertTrue(frame(main) instanceof WalletFragment);
        }
        // Back from the wallet itself leaves the app.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theHeaderFollowsTheBalanceAfterAnotherScreenCameAndWent() throws Exception {
        User user = Harness.signUp("Ana", "ana.covered@example.com");
        // launch is used instead of start so the test can drive the life cycle through the
        // controller.
        ActivityController<MainActivity> main = launch(null);
        View header = ((NavigationView) main.get().findViewById(R.id.nav_view)).getHeaderView(0);
        Harness.await(() -> text(header, R.id.txt_profile_balance).toString().equals(NumberUtils.formatBalance(Harness.api().balance(user.getId()))));
        // Another screen covers it and leaves: it is stopped and restarted, not created again.
        main.pause().stop().restart().resume();
        // The click comes after the restart, so the header must still update after the activity
        // was stopped and resumed.
        click(1);
        Harness.await(() -> text(header, R.id.txt_profile_balance).toString().equals(NumberUtils.formatBalance(Harness.api().balance(user.getId()))));
    }

    @Test
    public void aScreenRestoredInANewProcessStillGoesBackToTheWallet() throws Exception {
        Harness.signUp("Ana", "ana.restored@example.com");
        // start() grants the permissions and turns off animations before the controller is made.
        start();
        ActivityController<MainActivity> main = launch(null);
        drawer(main.get(), R.id.nav_coupons);
        Bundle state = new Bundle();
        // The saved state includes the fragment back stack with the coupons screen above the
        // wallet.
        main.pause().stop().saveInstanceState(state);
        // The process is killed in the background. A new one starts with the wallet selected, as a launch leaves it.
        start();
        // The same intent plus the saved bundle rebuild the activity as the system would after the
        // process died.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(state).get();
        idle();
        // The restored frame is the coupons screen, and back must still return to the wallet, not
        // finish the activity.
        assertTrue(frame(restored) instanceof CouponsGroupFragment);
        restored.onBackPressed();
        idle();
        assertTrue(frame(restored) instanceof WalletFragment);
    }

    @Test
    public void theWalletShowsTheBonusOnceFollowsTheBalanceAndOpensItsActions() throws Exception {
        User friend = Harness.signUp("Bea", "bea.wallet@example.com");
        // Setting the referrer before the second sign-up makes Ana a user referred by Bea.
        AppSession.putLong(AppSession.Key.UserReferrer, friend.getId());
        User user = Harness.signUp("Ana", "ana.wallet@example.com");
        // As RegisterActivity does after a sign-up.
        AppSession.putBoolean(AppSession.Key.UserFirstTime, Boolean.TRUE);
        MainActivity main = start();

        DialogFragment bonus = dialog(main);
        assertTrue(bonus instanceof BonusDialogFragment);
        // The first-time flag makes the main screen show the bonus dialog, with the sign-up bonus
        // title and the whole current balance as its description.
        assertEquals(main.getString(R.string.wallet_signed_bonus_title), text(bonus.getView(), R.id.txt_subtitle).toString());
        assertEquals(NumberUtils.formatBalance(Harness.api().balance(user.getId())), text(bonus.getView(), R.id.txt_description).toString());
        bonus.getView().findViewById(R.id.btn_submit).performClick();
        idle();
        // Pressing the dialog's button removes the dialog fragment.
        assertNull(dialog(main));

        View wallet = frame(main).getView();
        assertEquals("1", text(wallet, R.id.txt_level).toString());
        TickerView balance = wallet.findViewById(R.id.txt_balance);
        // The TickerView shows the balance without the currency sign, unlike the header.
        assertEquals(NumberUtils.formatBalanceWithoutCurrency(Harness.api().balance(user.getId())), balance.getText());
        click(1);
        // After a new click the ticker is polled, since the balance reaches it asynchronously.
        Harness.await(() -> balance.getText().equals(NumberUtils.formatBalanceWithoutCurrency(Harness.api().balance(user.getId()))));

        // The list's first four children open these screens in this order; back after each returns
        // to the wallet before the next child is clicked.
        List<Class<?>> actions = Arrays.asList(BenefitsFragment.class, CouponsGroupFragment.class, NGOSFragment.class, BenefitsGamesFragment.class);
        for (int i = 0; i < actions.size(); i++) {
            list(main).getChildAt(i).performClick();
            awaitFrame(main, actions.get(i));
            main.onBackPressed();
            idle();
        }
        frame(main).getView().findViewById(R.id.img_profile).performClick();
        awaitFrame(main, AccountFragment.class);

        // A second start shows no bonus dialog, so the bonus appears only on the first start after
        // sign-up.
        assertNull(dialog(start()));
    }

    @Test
    public void previousCampaignsListTheMonthsClicksAndOpenTheirTicket() throws Exception {
        Harness.signUp("Ana", "ana.history@example.com");
        // Campaigns 1 and 3 are clicked, so the month's history holds two campaign transactions.
        Map<Long, Campaign> clicked = click(1, 3);
        MainActivity main = start();
        drawer(main, R.id.nav_settings);
        frame(main).getView().findViewById(R.id.set_previous).performClick();
        awaitFrame(main, CampaignsTransactionsFragment.class);

        // A header with the month's total, then the clicks, newest first.
        RecyclerView rows = list(main);
        // Three rows: one header with the month's total and one row per click.
        assertEquals(3, rows.getChildCount());
        double total = Harness.api().campaignAmount(1) + Harness.api().campaignAmount(3);
        assertTrue(text(rows.getChildAt(0), R.id.txt_amount).toString().contains(NumberUtils.formatBalance(total)));
        // Newest first: campaign 3, clicked last, is row 1, and campaign 1 is row 2.
        assertEquals(main.getString(R.string.transaction_description_type_CAMPAIGNS, clicked.get(3L).getBestTitle()), text(rows.getChildAt(1), R.id.txt_description).toString());
        assertEquals(main.getString(R.string.transaction_description_type_CAMPAIGNS, clicked.get(1L).getBestTitle()), text(rows.getChildAt(2), R.id.txt_description).toString());

        // Opening row 2 shows campaign 1's ticket with its amount.
        rows.getChildAt(2).performClick();
        awaitFrame(main, TransactionFragment.class);
        View ticket = frame(main).getView();
        assertEquals(NumberUtils.formatBalance(Harness.api().campaignAmount(1)), text(ticket, R.id.txt_amount).toString());
        ticket.findViewById(R.id.img_transaction).performClick();
        // Tapping the ticket's image opens the campaign zoom as the "dialog" fragment.
        Harness.await(() -> dialog(main) instanceof CampaignZoomDialogFragment);
    }

    @Test
    public void theZoomLikesDislikesSharesAndOpensMore() throws Exception {
        User user = Harness.signUp("Ana", "ana.zoom@example.com");
        Map<Long, Campaign> clicked = click(1, 2);
        // Campaign 1 needs a URL for the share text, and campaign 2 must be a lead campaign for
        // the second half of the test.
        assertNotNull(clicked.get(1L).getUrl());
        assertEquals(Campaign.Type.LEAD, clicked.get(2L).getType());
        MainActivity main = start();
        drawer(main, R.id.nav_settings);
        frame(main).getView().findViewById(R.id.set_previous).performClick();
        awaitFrame(main, CampaignsTransactionsFragment.class);

        // Campaign 1: like, share, then "More" opens its web page.
        View zoom = zoom(main, 2);
        zoom.findViewById(R.id.fab_sheet_item_like).performClick();
        // The vote reaches the API asynchronously, so the test polls until it records the like.
        Harness.await(() -> Boolean.TRUE.equals(Harness.api().liked(user.getId(), 1)));
        idle();
        // After either vote, both vote buttons are hidden.
        assertEquals(View.GONE, zoom.findViewById(R.id.fab_sheet_item_like).getVisibility());
        assertEquals(View.GONE, zoom.findViewById(R.id.fab_sheet_item_dislike).getVisibility());

        zoom.findViewById(R.id.fab_sheet_item_share).performClick();
        // Share starts a chooser whose wrapped intent carries the text, and that text ends with
        // the campaign's URL.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(clicked.get(1L).getUrl()));
        // Feeding RESULT_OK back to the activity is what makes it show the success toast.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        assertEquals(main.getString(R.string.campaigns_share_success), ShadowToast.getTextOfLatestToast());

        // "More" closes the zoom and starts an activity. follow() runs that intent through the
        // splash, as a real start would.
        zoom.findViewById(R.id.fab_sheet_item_more).performClick();
        idle();
        assertNull(dialog(main));
        MainActivity web = follow(shadowOf(main).getNextStartedActivity());
        assertTrue(frame(web) instanceof WebFragment);
        assertEquals(clicked.get(1L).getBestTitle(), title(web));

        // Campaign 2, a lead campaign: dislike, then "More" opens its lead form.
        zoom = zoom(main, 1);
        zoom.findViewById(R.id.fab_sheet_item_dislike).performClick();
        // FALSE means a recorded dislike, as distinct from null, which means no vote.
        Harness.await(() -> Boolean.FALSE.equals(Harness.api().liked(user.getId(), 2)));
        zoom.findViewById(R.id.fab_sheet_item_more).performClick();
        idle();
        assertTrue(frame(follow(shadowOf(main).getNextStartedActivity())) instanceof CampaignLeadFragment);
    }

    /** From the history list, opens the row's ticket and its zoom, and shows the zoom's action sheet. */
    private static View zoom(MainActivity main, int row) throws Exception {
        // The ticket from an earlier call may still be on top; one back press returns to the
        // history list.
        if (!(frame(main) instanceof CampaignsTransactionsFragment)) {
            main.onBackPressed();
            idle();
        }
        list(main).getChildAt(row).performClick();
        awaitFrame(main, TransactionFragment.class);
        frame(main).getView().findViewById(R.id.img_transaction).performClick();
        Harness.await(() -> dialog(main) instanceof CampaignZoomDialogFragment);
        idle();
        View zoom = dialog(main).getView();
        // The action sheet is opened so that its items are visible and respond to clicks.
        zoom.findViewById(R.id.fab_menu).performClick();
        idle();
        return zoom;
    }

    // Branches the jobs rest on

    @Test
    public void otherTransactionListsShowTheirTypeOrTheirEmptyState() throws Exception {
        User friend = Harness.signUp("Bea", "bea.types@example.com");
        // Referring Ana by Bea creates the one FRIENDS transaction.
        AppSession.putLong(AppSession.Key.UserReferrer, friend.getId());
        Harness.signUp("Ana", "ana.types@example.com");
        MainActivity main = start();

        // The referral bonus is a FRIENDS transaction; BENEFITS and DONATIONS have none, and their empty
        // states open the hidden benefits and causes screens.
        assertEquals(main.getString(R.string.transaction_description_type_FRIENDS, "Bea"), text(history(main, Transaction.Type.FRIENDS).getChildAt(1), R.id.txt_description).toString());
        assertEquals(main.getString(R.string.transaction_title_type_FRIENDS), title(main));
        Object[][] empties = {{Transaction.Type.BENEFITS, BenefitsFragment.class}, {Transaction.Type.DONATIONS, NGOSFragment.class}};
        for (Object[] empty : empties) {
            // With no transactions of the type, the list is hidden and the child fragment tagged
            // "empty_status" is shown in its place.
            assertEquals(View.GONE, history(main, (Transaction.Type) empty[0]).getVisibility());
            View status = frame(main).getChildFragmentManager().findFragmentByTag("empty_status").getView();
            status.findViewById(R.id.btn_submit).performClick();
            idle();
            // The empty state's button replaces the frame with the screen for that type.
            assertEquals(empty[1], frame(main).getClass());
        }
    }

    /** Loads the month's transactions of the type from the stand-in and shows them in their list, as SummaryAdapter does. */
    private static RecyclerView history(MainActivity main, Transaction.Type type) throws Exception {
        Date today = new Date();
        // A one-slot array lets the callback hand back the loaded transactions; null means not
        // loaded yet.
        Transaction[][] loaded = new Transaction[1][];
        WalletService.shared.getAllByType(type, today, (error, transactions) -> loaded[0] = transactions);
        Harness.await(() -> loaded[0] != null);
        // The list screen is built from the loaded array and today's date, then given time to
        // attach.
        main.startFragment(TransactionsFragment.newInstanceByType(type, loaded[0], today), true, AppConstants.Transition.SLIDE);
        idle();
        return list(main);
    }

    @Test
    public void aFailedHistoryLoadOffersARetry() throws Exception {
        Harness.signUp("Ana", "ana.retry@example.com");
        MainActivity main = start();
        drawer(main, R.id.nav_settings);
        // The current API address is kept so that it can be restored afterwards.
        String url = System.getProperty("api.url");
        // A closed local port makes the history request fail.
        System.setProperty("api.url", "http://localhost:1");
        try {
            frame(main).getView().findViewById(R.id.set_previous).performClick();
            Harness.await(() -> dialog(main) != null);
        } finally {
            System.setProperty("api.url", url);
        }
        View error = dialog(main).getView();
        assertEquals(main.getString(R.string.dialog_error), text(error, R.id.txt_title).toString());
        // After the failure, the settings screen stays in place under the error dialog.
        assertTrue(frame(main) instanceof SettingsFragment);
        // The error dialog's button retries, and with the address restored the history screen
        // opens.
        error.findViewById(R.id.btn_submit).performClick();
        awaitFrame(main, CampaignsTransactionsFragment.class);
        // With no clicks recorded, the history shows its empty state.
        assertNotNull(frame(main).getChildFragmentManager().findFragmentByTag("empty_status"));
    }
}
