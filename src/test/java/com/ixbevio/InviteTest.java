/*
 * Checks the invitation and referral-code flows: sharing an invite from the win-coins screen,
 * crediting the inviter when a friend signs up with the invite's referrer, and redeeming a
 * friend's code on the referral screen, including the empty and unknown code errors. Each credit
 * is checked by reading the server balance before and after and comparing the difference with
 * AppConfig.AmountWinOnShareApplication.
 */
package com.ixbevio;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.ixbevio.app.utils.AppConfig;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.User;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.utils.NumberUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static com.ixbevio.Harness.await;
import static com.ixbevio.Harness.dialogText;
import static com.ixbevio.Harness.main;
import static com.ixbevio.Harness.open;
import static com.ixbevio.Harness.signUp;
import static com.ixbevio.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen keeps each form's views shown, which Harness.text needs in order to match them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class InviteTest {

    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void anInvitationCarriesTheReferrerAndEarnsCoinsWhenAFriendJoins() throws Exception {
        User ana = signUp("Ana", "ana.invite@example.com");
        MainActivity main = main(null);
        View view = open(main, R.id.nav_win_coins).getView();
        view.findViewById(R.id.txt_how_does_it_work).performClick();
        // dialogText runs the looper itself, so the help dialog is committed before it is looked
        // up.
        assertNotNull(dialogText(main, main.getString(R.string.win_coins_how_does_it_work_title)));

        view.findViewById(R.id.btn_submit).performClick();
        // The looper runs before the chooser is read, so the share intent has been started.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The invitation text must contain the inviter's own code.
        assertTrue(text.contains(ana.getCode()));
        // The same double parse as for gifts: the outer URL's link parameter holds the deep link
        // that carries the referrer.
        Uri link = Uri.parse(Uri.parse(text.substring(text.indexOf("https://"))).getQueryParameter("link"));
        assertEquals(String.valueOf(ana.getId()), link.getQueryParameter("referrer"));

        // The friend's app keeps the link's referrer (AppDeeplink) and signs up with it.
        double before = Harness.api().balance(ana.getId());
        // Storing UserReferrer by hand plays the part of the deep link handling, so signUp sends
        // Ana's id with Ben's registration.
        AppSession.putString(AppSession.Key.UserReferrer, link.getQueryParameter("referrer"));
        signUp("Ben", "ben.invite@example.com");
        // Ana's balance must grow by exactly the share reward once Ben has registered.
        assertEquals(before + AppConfig.AmountWinOnShareApplication, Harness.api().balance(ana.getId()), 0.001);
    }

    @Test
    public void aFriendsCodeCreditsTheBonus() throws Exception {
        // Only Ana's code is kept, and the session then belongs to Ben, who redeems it.
        String code = signUp("Ana", "ana.referral@example.com").getCode();
        User ben = signUp("Ben", "ben.referral@example.com");
        double before = Harness.api().balance(ben.getId());
        MainActivity main = main(null);
        View view = open(main, R.id.nav_referral).getView();
        ((EditText) view.findViewById(R.id.txt_code)).setText(code);
        view.findViewById(R.id.btn_submit).performClick();
        // The expected title is built with the same formatting the screen uses, so the amount's
        // text matches whatever NumberUtils produces.
        String won = main.getString(R.string.referral_success_title, NumberUtils.formatBalance(AppConfig.AmountWinOnShareApplication));
        await(() -> dialogText(main, won) != null);
        assertEquals(before + AppConfig.AmountWinOnShareApplication, Harness.api().balance(ben.getId()), 0.001);
        // Both the server's balance and the wallet cached in the session must include the bonus.
        assertEquals(before + AppConfig.AmountWinOnShareApplication, AppSession.getUser().getWallet().getBalance(), 0.001);
    }

    @Test
    public void anEmptyOrWrongCodeShowsItsError() throws Exception {
        User ben = signUp("Ben", "ben.wrong@example.com");
        double before = Harness.api().balance(ben.getId());
        MainActivity main = main(null);
        View view = open(main, R.id.nav_referral).getView();
        // With the field empty, the validation dialog appears without any request, so no wait is
        // needed.
        view.findViewById(R.id.btn_submit).performClick();
        assertNotNull(dialogText(main, main.getString(R.string.referral_validation_error_subtitle)));

        ((EditText) view.findViewById(R.id.txt_code)).setText("NO-SUCH-CODE");
        view.findViewById(R.id.btn_submit).performClick();
        // An unknown code needs a server answer, so the error dialog is awaited.
        await(() -> dialogText(main, main.getString(R.string.referral_error_title)) != null);
        // A refused code leaves the balance unchanged.
        assertEquals(before, Harness.api().balance(ben.getId()), 0.001);
    }
}
