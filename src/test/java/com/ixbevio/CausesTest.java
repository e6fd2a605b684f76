/*
 * Robolectric tests that drive the app's cause screens end to end, plus one plain check of the
 * amounts a Wallet offers to donate. Screen tests reach a cause through cause(int), which starts
 * the app with BenefitsTest.start, opens the third wallet row and then picks an NGO row. details
 * and donate call NGOService directly and block in Harness.await until their callback fills a
 * one-element array. Row, text and dialog lookups come from BenefitsTest, and each test signs in
 * its own user through Harness before it opens any screen, because AppSession decides whose wallet
 * and donations the screens show.
 */
package com.ixbevio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Cause;
import com.ixbevio.models.children.Transaction;
import com.ixbevio.models.children.User;
import com.ixbevio.models.children.Wallet;
import com.ixbevio.services.children.app.NGOService;
import com.ixbevio.services.children.app.WalletService;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.adapters.children.CauseAdapter;
import com.ixbevio.ui.fragments.children.friends.ProfileFriendFragment;
import com.ixbevio.ui.fragments.children.ngos.CauseFragment;
import com.ixbevio.ui.fragments.children.ngos.HelpersFragment;
import com.ixbevio.ui.fragments.children.ngos.NGOSFilteredFragment;
import com.ixbevio.ui.fragments.children.ngos.NGOSFragment;
import com.ixbevio.ui.fragments.children.wallets.WalletFragment;
import com.ixbevio.utils.NumberUtils;
import com.robinhood.ticker.TickerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.ixbevio.BenefitsTest.click;
import static com.ixbevio.BenefitsTest.dialog;
import static com.ixbevio.BenefitsTest.holder;
import static com.ixbevio.BenefitsTest.list;
import static com.ixbevio.BenefitsTest.shown;
import static com.ixbevio.BenefitsTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CausesTest {

    /**
     * Runs once before any test in the class; the tests later read server-side balances back
     * through the same Harness.api() object.
     */
    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void donateToACause() throws Exception {
        // The comment below and the final check of 50 remaining show that this user starts with
        // 100 coins.
        User user = BenefitsTest.withCoins("Juan", "juan@example.com", 2);
        // Read before donating, so that the progress and cause-balance checks further down have a
        // baseline to compare against.
        Cause before = details(1L, 101L);
        MainActivity main = cause(0);
        View header = holder(main, CauseAdapter.HeaderViewHolder.class).itemView;
        assertEquals("Plant 100 trees", text(header, R.id.txt_title));
        // Two seconds of main-looper time let the progress bar's update run before its value is
        // read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The bar holds a whole-number percentage, balance*100/goal, truncated by the int cast: a
        // balance of 30 on a goal of 120 gives 25.
        assertEquals((int) (before.getProgress().getBalance() * 100 / before.getProgress().getGoal()), ((ProgressBar) header.findViewById(R.id.progress_bar)).getProgress());
        // The donate button opens a popup window, not a dialog, so its ListView is dug out of the
        // popup's content view with listIn.
        header.findViewById(R.id.btn_submit).performClick();
        // 100 coins: the amounts offered are 10 and 50.
        ListView amounts = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals(2, amounts.getAdapter().getCount());
        // Position 1 is the second offered amount, 50.
        amounts.performItemClick(null, 1, 1);
        // The donation finishes asynchronously, and the thank-you dialog only appears once it has.
        Harness.await(() -> dialog(main) != null);
        assertEquals(main.getString(R.string.dialog_thank_you), text(dialog(main), R.id.txt_title));
        dialog(main).getDialog().findViewById(R.id.btn_submit).performClick();
        // Waiting for the wallet fragment's view, not just the fragment, lets the balance ticker
        // be read right after.
        Harness.await(() -> shown(main) instanceof WalletFragment && shown(main).getView() != null);
        // 100 - 50 = 50, both on the server and in the ticker below.
        assertEquals(50.0, Harness.api().balance(user.getId()), 0.001);
        assertEquals(NumberUtils.formatBalanceWithoutCurrency(50.0), ((TickerView) shown(main).getView().findViewById(R.id.txt_balance)).getText());
        // The cause gains exactly the 50 given.
        assertEquals(before.getProgress().getBalance() + 50, details(1L, 101L).getProgress().getBalance(), 0.001);
        // An array of arrays, so the lambda can assign to it; await polls until the callback has
        // set it.
        final Transaction[][] donations = new Transaction[1][];
        WalletService.shared.getAllByType(Transaction.Type.DONATIONS, new Date(), (error, value) -> donations[0] = value);
        Harness.await(() -> donations[0] != null);
        assertEquals(1, donations[0].length);
        // The single donation points at cause 101, the one donated to above.
        assertEquals(101L, (long) donations[0][0].getCause().getId());
    }

    @Test
    public void theDonableAmountsFollowTheBalance() {
        // Each case sits at a step: under 10 yields null rather than an empty array. A balance of
        // exactly 50 still offers only 10, so 50 is offered only once the balance reaches 100, and
        // 537.5 is the only case here with a fourth amount, 530.
        assertNull(wallet(9.5).getDonableBalances());
        assertArrayEquals(new Double[]{10d}, wallet(10).getDonableBalances());
        assertArrayEquals(new Double[]{10d}, wallet(50).getDonableBalances());
        assertArrayEquals(new Double[]{10d, 50d}, wallet(100).getDonableBalances());
        assertArrayEquals(new Double[]{10d, 50d, 100d}, wallet(499).getDonableBalances());
        assertArrayEquals(new Double[]{10d, 50d, 100d, 530d}, wallet(537.5).getDonableBalances());
    }

    @Test
    public void aBalanceBelowTheMinimumCannotDonate() throws Exception {
        // A plain sign-up with no referral, whose balance the assertions below show to be under
        // the minimum.
        Harness.signUp("Kai", "kai@example.com");
        MainActivity main = cause(1);
        View header = holder(main, CauseAdapter.HeaderViewHolder.class).itemView;
        // The limited header subclass is bound in place of the normal header, and it hides the
        // donate button.
        assertTrue(holder(main, CauseAdapter.HeaderViewHolder.class) instanceof CauseAdapter.HeaderLimitedViewHolder);
        assertEquals(View.GONE, header.findViewById(R.id.btn_submit).getVisibility());
        View insufficient = holder(main, CauseAdapter.BalanceInsufficientViewHolder.class).itemView;
        // The message names the minimum of 10, formatted as a balance.
        assertTrue(text(insufficient, R.id.txt_description).contains(NumberUtils.formatBalance(10.0)));
    }

    @Test
    public void theHelpersOfACauseAndTheCausesAFriendHelped() throws Exception {
        User friend = Harness.signUp("Lola", "lola@example.com");
        // Eleven guests join through Lola's invitation (a sign-in bonus each) and give to Full Plates, then Lola.
        for (int i = 0; i < 11; i++) {
            // Put again on every pass and removed after the loop, so the later sign-ins of Lola
            // and Mia carry no referrer.
            AppSession.putString(AppSession.Key.UserReferrer, String.valueOf(friend.getId()));
            Harness.signUp("Guest " + i, "guest" + i + ".lola@example.com");
            // Donates as the guest who was just signed up; donate rethrows any service error,
            // which fails the test.
            donate(2L, 201L, 10.0);
        }
        AppSession.remove(AppSession.Key.UserReferrer);
        // Signing in as Lola again makes her the donor of the 50.
        Harness.signUp("Lola", "lola@example.com");
        donate(2L, 201L, 50.0);
        // Mia, who gave nothing, is the one viewing the cause.
        Harness.signUp("Mia", "mia@example.com");
        MainActivity main = cause(1);
        // Bound again, the helpers row still counts them once.
        list(main).getAdapter().notifyDataSetChanged();
        // 11 guests plus Lola make 12, and rebinding must not add to the count.
        assertEquals("Helped by 12 people", text(holder(main, CauseAdapter.HelpersViewHolder.class).itemView, R.id.txt_title));
        holder(main, CauseAdapter.HelpersViewHolder.class).itemView.performClick();
        // The first page holds ten helpers; laying out its end asks for the next page, where Lola is.
        Harness.await(() -> shown(main) instanceof HelpersFragment && BenefitsTest.rowNamed(main, "Lola") != null);
        // More than ten rows shows that the second page was loaded.
        assertTrue(list(main).getAdapter().getItemCount() > 10);
        BenefitsTest.rowNamed(main, "Lola").performClick();
        Harness.await(() -> shown(main) instanceof ProfileFriendFragment);
        // Back from her profile, the helpers list shows its rows again.
        main.onBackPressed();
        Harness.await(() -> shown(main) instanceof HelpersFragment && BenefitsTest.rowNamed(main, "Lola") != null);
        BenefitsTest.rowNamed(main, "Lola").performClick();
        Harness.await(() -> shown(main) instanceof ProfileFriendFragment);
        // Her support data opens the causes she gave to.
        shown(main).getView().findViewById(R.id.con_data_support).performClick();
        Harness.await(() -> shown(main) instanceof NGOSFilteredFragment && list(main).getAdapter() != null);
        // One row, because Lola gave only to cause 201.
        assertEquals(1, list(main).getAdapter().getItemCount());
        click(main, 0);
        Harness.await(() -> shown(main) instanceof CauseFragment && holder(main, CauseAdapter.HeaderViewHolder.class) != null);
        assertEquals("Winter meals", text(holder(main, CauseAdapter.HeaderViewHolder.class).itemView, R.id.txt_title));
    }

    // ----- Helpers --------------------------------------------------------------------------

    /** The app from its start to the cause of the NGO at this position of the causes list. */
    static MainActivity cause(int ngo) throws Exception {
        MainActivity main = BenefitsTest.start();
        Harness.await(() -> shown(main) instanceof WalletFragment);
        // Position 2 of the wallet list opens the NGOs list.
        click(main, 2);
        Harness.await(() -> shown(main) instanceof NGOSFragment && list(main).getAdapter() != null);
        // Picks the NGO row at that position and waits until its cause header is bound.
        click(main, ngo);
        Harness.await(() -> shown(main) instanceof CauseFragment && holder(main, CauseAdapter.HeaderViewHolder.class) != null);
        return main;
    }

    /** The cause as the stand-in has it now, through the app's service. */
    static Cause details(long ngo, long cause) throws Exception {
        final Cause[] result = new Cause[1];
        // The error is ignored: await only ends once a value arrives.
        NGOService.shared.getDetails(ngo, cause, (error, value) -> result[0] = value);
        Harness.await(() -> result[0] != null);
        return result[0];
    }

    /** A donation of the signed-in user through the app's service. */
    static void donate(long ngo, long cause, double amount) throws Exception {
        final User[] result = new User[1];
        final Exception[] failed = new Exception[1];
        NGOService.shared.donate(ngo, cause, amount, (error, value) -> { failed[0] = error; result[0] = value; });
        // Stops waiting on either outcome and rethrows the error, so a failing donation fails the
        // test with the service's own exception.
        Harness.await(() -> result[0] != null || failed[0] != null);
        if (failed[0] != null) throw failed[0];
    }

    /**
     * Only the balance is set, which is all getDonableBalances is given in the test above.
     */
    static Wallet wallet(double balance) {
        Wallet wallet = new Wallet();
        wallet.setBalance(balance);
        return wallet;
    }

    /**
     * Depth-first search that returns the first ListView found, or null when there is none.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        // The instanceof check runs on every pass, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
