/*
 * Robolectric tests of the jackpot games: spinning until coins run out, winning and claiming a
 * special prize (also after leaving during the reels), and the achievements list. Each test makes
 * a user with withCoins, launches through start(), which turns SplashActivity's next intent into a
 * MainActivity, and then moves by clicking rows of the shown fragment's RecyclerView or drawer
 * items. idle() advances app time in 250 ms slices, and seed() reseeds NumberUtils' static RANDOM
 * by reflection, so that spins are repeatable. GamingTest reuses seed, and the dialog, list and
 * row helpers all read whatever fragment currently fills R.id.frame.
 */
package com.ixbevio;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.funzio.pure2D.BaseStage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Achievement;
import com.ixbevio.models.children.Level;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.NGOService;
import com.ixbevio.services.children.app.UserService;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.activities.children.app.SplashActivity;
import com.ixbevio.ui.fragments.children.benefits.BenefitsGamesFragment;
import com.ixbevio.ui.fragments.children.benefits.CouponsGroupFragment;
import com.ixbevio.ui.fragments.children.games.AchievementsFragment;
import com.ixbevio.ui.fragments.children.games.GameFragment;
import com.ixbevio.ui.fragments.children.games.GameWinnedFragment;
import com.ixbevio.ui.fragments.children.games.JackpotGameFragment;
import com.ixbevio.ui.fragments.children.wallets.WalletFragment;
import com.ixbevio.ui.stages.children.LevelUpBackgroundEffectFragment;
import com.ixbevio.utils.NumberUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Runs once for the class; balances are later checked against this same API object.
     */
    @BeforeClass public static void api() { Harness.api(); }

    /**
     * From the wallet's grid to the second game (no prize to win), spins until the coins run out: each paid spin costs
     * the price, a coins win pays back what was charged since the last one, a normal win gives a free shot; the reels
     * blink, the level goes up, and the plays reach the stand-in in one batch when the jackpot closes.
     */
    @Test
    public void playTheJackpot() throws Exception {
        User user = withCoins("Gil", "gil@example.com");
        // balance is the test's own running count of the user's coins, compared with the server
        // and the session at the end; won sums the coin wins.
        double start = Harness.api().balance(user.getId()), price = 10, balance = start, won = 0;
        MainActivity main = start();
        // Row 3 of the wallet list opens the games, where two are listed and row 1 is the second.
        row(main, 3).performClick();
        Harness.await(() -> shown(main) instanceof BenefitsGamesFragment && list(main, R.id.list).getAdapter() != null);
        assertEquals(2, list(main, R.id.list).getAdapter().getItemCount());
        row(main, 1).performClick();
        JackpotGameFragment jackpot = openJackpot(main);
        View root = jackpot.getView(), spin = root.findViewById(R.id.img_spin), levelUp = root.findViewById(R.id.profile_level_up);
        // At start the game's effect stage holds a single scene child.
        assertEquals(1, ((BaseStage) jackpot.getChildFragmentManager().findFragmentByTag("effect_game").getView()).getScene().getNumChildren());
        assertTrue(jackpot.getChildFragmentManager().findFragmentById(R.id.fragment_level_up_effect) instanceof LevelUpBackgroundEffectFragment);
        // The wins' messages (CafeBar) and, as each one comes, whether the reels blink.
        List<View> bars = new ArrayList<>();
        List<Boolean> blinking = new ArrayList<>();
        ((ViewGroup) main.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) { bars.add(child); blinking.add(visible(root, R.id.img_spinner_1_won)); }
            @Override public void onChildViewRemoved(View parent, View child) { }
        });
        // The later assertions (all three outcomes and at least one level-up) rely on the spin
        // sequence this seed produces.
        seed(1246);
        int charged = 0, levelUps = 0;
        Set<String> outcomes = new HashSet<>();
        // Stops once the tracked balance cannot pay another spin.
        while (balance >= price) {
            assertTrue(spin.isEnabled());
            // Read before the click: a spin taken on a free shot is not charged.
            boolean free = visible(root, R.id.img_free_shot);
            bars.clear();
            blinking.clear();
            spin.performClick();
            // charged counts the paid spins since the last coins win.
            if (!free) { balance -= price; charged++; }
            // Twelve seconds let the reels stop and the message appear.
            idle(12000);
            String bar = bars.isEmpty() ? null : texts(bars.get(0)).get(0), outcome = null;
            // A coins win returns everything charged since the previous one: three paid spins at
            // 10 show and pay back 30, and charged starts again from 0.
            if (string(R.string.game_jackpot_win_coins, NumberUtils.formatBalance(charged * price)).equals(bar)) {
                outcome = "coins";
                won += charged * price; balance += charged * price; charged = 0;
            } else if (string(R.string.game_jackpot_win_donation, NumberUtils.formatBalance(10.0)).equals(bar)) {
                outcome = "donation";
            } else if (string(R.string.game_jackpot_win_normal).equals(bar)) {
                outcome = "free shot";
                assertTrue(visible(root, R.id.img_free_shot));
            }
            // Any message must be one of the three known kinds, and a spin with no message has no
            // outcome.
            assertEquals(bar, outcome != null, bar != null);
            // The reels were blinking as a message was added exactly when there was a message.
            assertEquals(bar != null, blinking.contains(true));
            assertFalse(visible(root, R.id.img_spinner_1_won));
            if (outcome != null) outcomes.add(outcome);
            // The level-up overlay is dismissed by clicking it, with time for its animation.
            if (visible(root, R.id.profile_level_up)) { levelUps++; levelUp.performClick(); idle(1500); }
        }
        assertEquals(new HashSet<>(Arrays.asList("coins", "donation", "free shot")), outcomes);
        assertTrue(levelUps > 0);
        // With the balance now under the price, spinning shows the no-balance dialog instead, and
        // the spin button is enabled again after the dialog closes.
        spin.performClick();
        idle(100);
        assertEquals(string(R.string.game_jackpot_no_balance), dialogText(main, R.id.txt_subtitle));
        dialog(main).getView().findViewById(R.id.btn_submit).performClick();
        idle(500);
        assertTrue(spin.isEnabled());
        // Captured before leaving; leaving the jackpot sends the plays in one batch, and
        // UserNotified marks that this has happened.
        Level level = AppSession.getUser().getLevel();
        main.onBackPressed();
        Harness.await(() -> shown(main) instanceof GameFragment && AppSession.getBoolean(AppSession.Key.UserNotified, false));
        // The batch leaves the level and experience that the level-ups already showed unchanged.
        assertEquals(level.getId(), AppSession.getUser().getLevel().getId());
        assertEquals(level.getExperience(), AppSession.getUser().getLevel().getExperience());
        assertTrue(won > 0);
        // The tracked balance must match both the server and the session wallet.
        assertEquals(balance, Harness.api().balance(user.getId()), 0.001);
        assertEquals(balance, AppSession.getWallet().getBalance(), 0.001);
    }

    /** From the games item to the first game: the first spin wins its prize, which can be claimed, has a map and shows in the coupons. */
    @Test
    public void winAPrize() throws Exception {
        withCoins("Hal", "hal@example.com");
        MainActivity main = start();
        spinToWinThePrize(main);
        // Six seconds let the reels finish before the prize dialog is polled for.
        idle(6000);
        Harness.await(() -> dialogText(main, R.id.txt_subtitle) != null);
        assertEquals(string(R.string.game_jackpot_win_special_title), dialogText(main, R.id.txt_subtitle));
        dialog(main).getView().findViewById(R.id.btn_submit).performClick();
        Harness.await(() -> shown(main) instanceof GameWinnedFragment);
        RecyclerView rows = list(main, R.id.lis_content);
        // The won screen has three rows: the title, the contact buttons and the map.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("You won Jackpot", ((TextView) rows.findViewById(R.id.txt_title)).getText().toString());
        rows.findViewById(R.id.btn_call).performClick();
        // Each contact button starts an activity, which is read back from the shadow in click
        // order.
        assertEquals("tel:+10000000000", shadowOf(main).getNextStartedActivity().getDataString());
        rows.findViewById(R.id.btn_email).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("mailto:prizes@mail.example?"));
        rows.findViewById(R.id.btn_whatsapp).performClick();
        assertEquals("10000000000@s.whatsapp.net", shadowOf(main).getNextStartedActivity().getStringExtra("jid"));
        idle(100);
        // MapView's private map field is read by reflection to reach the marker.
        Field map = MapView.class.getDeclaredField("map");
        map.setAccessible(true);
        assertEquals("Prize desk", ((GoogleMap) map.get(rows.findViewById(R.id.map))).getMarkers().get(0).getTitle());
        main.onBackPressed();
        Harness.await(() -> shown(main) instanceof WalletFragment);
        navigate(main, R.id.nav_coupons);
        Harness.await(() -> shown(main) instanceof CouponsGroupFragment && list(main, R.id.list).getAdapter() != null
            && list(main, R.id.list).getAdapter().getItemCount() == 1);
        // The prize shows as the one coupon, whose action reads "Play".
        assertEquals("Play", ((TextView) row(main, 0).findViewById(R.id.txt_action)).getText().toString());
        row(main, 0).performClick();
        // Lets the work of the click run; nothing is asserted after it.
        idle(1000);
    }

    /** A prize drawn after the user left the jackpot during the reels is still claimed, and shows in the coupons. */
    @Test
    public void aPrizeWonAfterLeavingDuringTheReelsIsClaimed() throws Exception {
        withCoins("Ike", "ike@example.com");
        MainActivity main = start();
        spinToWinThePrize(main);
        // Leaves right after the spin, before the reels have stopped.
        main.onBackPressed();
        idle(6000);
        // After the draw has had time to finish, the game screen is still shown and the prize is
        // still recorded.
        assertTrue(shown(main) instanceof GameFragment);
        navigate(main, R.id.nav_coupons);
        Harness.await(() -> shown(main) instanceof CouponsGroupFragment && list(main, R.id.list).getAdapter() != null
            && list(main, R.id.list).getAdapter().getItemCount() == 1);
    }

    /**
     * Three donations complete one achievement; the others show the user's progress; the invite one is left out. The
     * user's own achievements, cached under "user.achievements", don't stand in for the list cached as "achievements".
     */
    @Test
    public void viewAchievements() throws Exception {
        withCoins("Ivy", "ivy@example.com");
        for (int i = 0; i < 3; i++) {
            final User[] donated = new User[1];
            // Three donations of 5 to cause 101 complete the three-donation achievement.
            NGOService.shared.donate(1L, 101L, 5.0, (error, model) -> donated[0] = model);
            Harness.await(() -> donated[0] != null);
        }
        final Achievement[][] own = new Achievement[1][];
        // Fetched before the screen opens, so the screen loads while the user's own achievements
        // are cached.
        UserService.shared.getAchievements((error, models) -> own[0] = models);
        Harness.await(() -> own[0] != null);
        MainActivity main = start();
        navigate(main, R.id.nav_achievements);
        Harness.await(() -> shown(main) instanceof AchievementsFragment && list(main, R.id.list).getAdapter() != null);
        idle(1500);
        assertEquals(3, list(main, R.id.list).getAdapter().getItemCount());
        assertEquals("[Helping hand, Make 3 donations, Completed]", texts(row(main, 0)).toString());
        assertEquals("[Lucky streak, Play 20 times, Progress 0%, 20 XP]", texts(row(main, 1)).toString());
        // One day of seven shows as 14%, a truncated 14.28.
        assertEquals("[Regular, Open the app on 7 days, Progress 14%, 7 XP]", texts(row(main, 2)).toString());
    }

    // ----- Helpers --------------------------------------------------------------------------

    /** A signed-in user who earned 50 coins with a friend's referral code, sent through UserService as ReferralFragment does. */
    static User withCoins(String name, String email) throws Exception {
        // The friend signs up first so that a code exists; the user's own sign-up then makes them
        // the signed-in user the referral applies to.
        User friend = Harness.signUp("Friend of " + name, "friend." + email);
        Harness.signUp(name, email);
        final User[] referred = new User[1];
        UserService.shared.referral(friend.getCode(), (error, model) -> referred[0] = model);
        Harness.await(() -> referred[0] != null);
        // The session takes the returned user, so screens see the coins from the referral.
        AppSession.setUser(referred[0]);
        return referred[0];
    }

    /** The app from its launcher, with the permissions it asks for granted, on its wallet. */
    static MainActivity start() throws Exception {
        // Granted before launch, so that no permission request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash only asks for MainActivity through an intent, so the test builds MainActivity
        // itself with that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Harness.await(() -> shown(main) instanceof WalletFragment);
        return main;
    }

    /** From the game's screen, its play button. */
    static JackpotGameFragment openJackpot(MainActivity main) throws Exception {
        Harness.await(() -> shown(main) instanceof GameFragment);
        // The play button sits in a row of the game's content list, which list() lays out first.
        list(main, R.id.lis_content).findViewById(R.id.btn_game).performClick();
        Harness.await(() -> shown(main) instanceof JackpotGameFragment);
        // One second lets the jackpot set up its views and stages before they are read.
        idle(1000);
        return (JackpotGameFragment) shown(main);
    }

    /** From the games item to the first game, spun once with the seed whose first spin wins its prize. */
    static void spinToWinThePrize(MainActivity main) throws Exception {
        navigate(main, R.id.nav_games);
        Harness.await(() -> shown(main) instanceof BenefitsGamesFragment && list(main, R.id.list).getAdapter() != null);
        row(main, 0).performClick();
        JackpotGameFragment jackpot = openJackpot(main);
        // Seeded right before the spin, so the draws this spin makes start from this seed.
        seed(5157);
        jackpot.getView().findViewById(R.id.img_spin).performClick();
    }

    /** Seeds the random source of the jackpot's generators, so that the outcomes repeat. */
    static void seed(long seed) throws Exception {
        // RANDOM is static, hence get(null) below.
        Field field = NumberUtils.class.getDeclaredField("RANDOM");
        field.setAccessible(true);
        ((Random) field.get(null)).setSeed(seed);
    }

    /** Lets ms of the app's time pass, in steps, so that work posted on the way runs when it is due. */
    static void idle(long ms) {
        // Slices of 250 ms, the last one shorter: 600 ms runs as 250, 250 and 100.
        for (long step = 0; step < ms; step += 250) {
            ShadowLooper.idleMainLooper(Math.min(250, ms - step), TimeUnit.MILLISECONDS);
        }
    }

    static void navigate(MainActivity main, int item) throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Waits on a condition that is already true.
        Harness.await(() -> true);
    }

    static Fragment shown(MainActivity main) {
        // Whatever fragment currently fills the main frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static Fragment dialog(MainActivity main) {
        // Dialogs are looked up by their "dialog" tag.
        return main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static String dialogText(MainActivity main, int id) {
        Fragment dialog = dialog(main);
        // Null when there is no dialog or its view is not made yet, so it can be polled inside
        // await.
        return dialog == null || dialog.getView() == null ? null : ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    static RecyclerView list(MainActivity main, int id) {
        // Measured and laid out at 1080x4000 on each call, so that the RecyclerView binds its
        // rows; without a layout, findViewHolderForAdapterPosition finds no holder.
        RecyclerView list = shown(main).getView().findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static View row(MainActivity main, int position) {
        // Throws if that position has no bound holder after the layout.
        return list(main, R.id.list).findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean visible(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The texts of view and its visible children, in order. */
    static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        // Invisible views are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return result;
        }
        // Empty TextViews add nothing; the texts come out in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }
}
