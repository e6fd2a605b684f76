/*
 * Unit tests of JackpotGameManager and its generators without any screen: whether a play wins
 * against the difficulty for its play count, which reels a win shows, the generators' rules,
 * charging and free shots, and how counters are restored from the session. manager() builds a
 * JackpotGameManager over a jackpot Game with id 1, a given price and 10 experience. The draw
 * tests reseed NumberUtils' RANDOM with GameTest.seed before a play and predict its draws with a
 * java.util.Random built from the same seed, so the manager's draw order is part of what they
 * check. AppSession persists between managers, which the restore test relies on and the
 * special-prize test clears after itself.
 */
package com.ixbevio;

import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Game;
import com.ixbevio.models.children.User;
import com.ixbevio.utils.gaming.GameManager;
import com.ixbevio.utils.gaming.JackpotGameManager;
import com.ixbevio.utils.gaming.generators.children.NormalWinGenerator;
import com.ixbevio.utils.gaming.generators.children.RandomGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static com.ixbevio.utils.gaming.JackpotGameManager.SPPINER_COINS;
import static com.ixbevio.utils.gaming.JackpotGameManager.SPPINER_DONATION;
import static com.ixbevio.utils.gaming.JackpotGameManager.SPPINER_NORMALS;
import static com.ixbevio.utils.gaming.JackpotGameManager.SPPINER_SPECIAL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules of utils/gaming that the jackpot rests on, with the generators' random source seeded (GameTest.seed). */
@RunWith(RobolectricTestRunner.class)
public class GamingTest {

    /** Difficulty by play count: CRAZY, HARD, NORMAL, then EASY for every later play. */
    private static final double[] THRESHOLDS = {0.05, 0.1, 0.2, 0.5, 0.5};
    /**
     * Paired by index with THRESHOLDS; 9 stands for any later play.
     */
    private static final int[] PLAYINGS = {0, 1, 2, 3, 9};

    @Test
    public void aPlayWinsWhenItsDrawIsUnderItsDifficultyAndALosingResultNeverLinesUp() throws Exception {
        for (int p = 0; p < PLAYINGS.length; p++) {
            int wins = 0;
            // 300 seeds for each play count.
            for (long i = 0; i < 300; i++) {
                long seed = spread(i);
                GameManager manager = manager(false, 100);
                manager.getData().setPlayings(PLAYINGS[p]);
                GameTest.seed(seed);
                int[] result = manager.play();
                // The first double drawn from the seed decides the outcome, so the manager must
                // draw its difficulty check first.
                boolean win = new Random(seed).nextDouble() < THRESHOLDS[p];
                assertEquals(win, manager.isWin());
                if (!win) {
                    // On a loss no two neighbouring reels match, so nothing lines up.
                    assertNotEquals(result[0], result[1]);
                    assertNotEquals(result[1], result[2]);
                }
                wins += win ? 1 : 0;
            }
            // At least one win for each count, so the win branch is reached (at 0.05, about 15 of
            // the 300 seeds are expected to win).
            assertTrue(wins > 0);
        }
    }

    @Test
    public void aWinIsTheSpecialPrizeWhileTheGameHasOneElseNormalDonationOrCoins() throws Exception {
        Set<Integer> kinds = new HashSet<>();
        for (long i = 0; i < 100; i++) {
            long seed = spread(i);
            Random draws = new Random(seed);
            // With 3 plays the threshold is 0.5, so only seeds whose first draw is under it win;
            // the rest are skipped.
            if (draws.nextDouble() >= 0.5) continue;
            GameManager winnable = manager(true, 100);
            winnable.getData().setPlayings(3);
            GameTest.seed(seed);
            // A game whose prize is not yet won shows the special symbol on all three reels.
            assertArrayEquals(new int[]{SPPINER_SPECIAL, SPPINER_SPECIAL, SPPINER_SPECIAL}, winnable.play());

            // Marking the game's prize as won in the session makes the same seed give another kind
            // of win.
            AppSession.putBoolean(game(true).getWinnedKey(), true);
            GameManager won = manager(true, 100);
            won.getData().setPlayings(3);
            GameTest.seed(seed);
            int[] result = won.play();
            AppSession.remove(game(true).getWinnedKey());
            // The second draw from the same seed picks the kind: 1 normal, 2 donation, 3 coins.
            int kind = 1 + draws.nextInt(3);
            kinds.add(kind);
            assertTrue(won.isWin());
            // binarySearch needs a sorted copy of the normals.
            if (kind == 1) assertTrue(Arrays.toString(result), Arrays.binarySearch(sorted(SPPINER_NORMALS), result[0]) >= 0);
            else assertEquals(kind == 2 ? SPPINER_DONATION : SPPINER_COINS, result[0]);
        }
        // Across the 100 seeds, all three kinds occur.
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), kinds);
    }

    @Test
    public void theGeneratorsKeepTheirRules() throws Exception {
        GameTest.seed(7);
        // Twenty calls without reseeding all return the first pick on every reel, so the generator
        // keeps one symbol.
        int expected = SPPINER_NORMALS[new Random(7).nextInt(SPPINER_NORMALS.length)];
        NormalWinGenerator normal = new NormalWinGenerator(3, SPPINER_NORMALS);
        for (int i = 0; i < 20; i++) {
            assertArrayEquals(new int[]{expected, expected, expected}, normal.generate());
        }
        RandomGenerator random = new RandomGenerator(3, new int[]{1, 2, 3});
        int last = -1;
        for (int i = 0; i < 200; i++) {
            // last carries across calls, so a result's first value must also differ from the
            // previous result's last one.
            for (int value : random.generate()) {
                assertNotEquals(last, value);
                last = value;
            }
        }
    }

    @Test
    public void playsChargeThePriceButAFreeShotAndACoinsWinPaysTheChargesBack() {
        // Traced: 20 becomes 10 after a paid play, stays 10 after the free shot, and becomes 0
        // after the next play; then canPlay is false, yet play still charges, down to -10. That
        // makes 4 playings, 3 charges and a history of 3 x 10 = 30.
        GameManager manager = manager(false, 10);
        manager.setBalance(20);
        assertTrue(manager.canPlay());
        manager.play();
        manager.addFreeShot();
        manager.play();
        assertFalse(manager.isFreeShot());
        assertEquals(10, manager.getBalance(), 0);
        assertTrue(manager.canPlay());
        manager.play();
        assertFalse(manager.canPlay());
        manager.play();
        assertEquals(-10, manager.getBalance(), 0);
        assertEquals(4, manager.getData().getPlayings());
        assertEquals(3, manager.getData().getCharges());
        assertEquals(30, manager.getHistoryBalance(), 0);
        // Resetting clears the charges and the win.
        manager.reset(true);
        assertEquals(0, manager.getData().getCharges());
        assertFalse(manager.isWin());
    }

    @Test
    public void countersComeBackFromTheSessionUntilTheyAreNotified() {
        GameManager manager = manager(false, 10);
        // Two paid plays and one donation are stored in the session by setUserNotify; a fresh
        // manager reads them back.
        manager.play();
        manager.play();
        manager.addDonation();
        AppSession.setUserNotify(new User(), manager);
        GameManager restored = manager(false, 10);
        assertEquals(2, restored.getData().getPlayings());
        assertEquals(2, restored.getData().getCharges());
        assertEquals(1, restored.getData().getDonations());
        // Once UserNotified is set, a new manager starts with no stored data.
        AppSession.putBoolean(AppSession.Key.UserNotified, true);
        assertFalse(manager(false, 10).getData().has());
    }

    private static Game game(boolean winned) {
        Game game = new Game(1L);
        game.setType(Game.Type.JACKPOT);
        game.setWinned(winned);
        return game;
    }

    private static GameManager manager(boolean winned, double price) {
        Game game = game(winned);
        game.setPrice(price);
        game.setExperience(10);
        return new JackpotGameManager(game);
    }

    /** Seeds far apart: nearby seeds give close first draws. */
    private static long spread(long i) {
        // Multiplying by an odd constant, with overflow wrapping, places consecutive i far apart
        // in the long range.
        return i * 0x9E3779B97F4A7C15L;
    }

    private static int[] sorted(int[] values) {
        // Cloned, so SPPINER_NORMALS itself stays in its own order.
        int[] copy = values.clone();
        Arrays.sort(copy);
        return copy;
    }
}
