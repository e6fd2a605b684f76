/*
 * Covers the settings and help screens of MainActivity, reached through the drawer with MainTest's
 * helpers for starting the activity, opening items, finding the current fragment and idling the
 * looper. The settings tests check the lockscreen frequency and swipe-to-unlock preferences as
 * kept by SettingService and AppSession. They also check the favourites list fed by a like sent
 * through CampaignService, and the demo gift options that appear for one sign-up address. The help
 * tests open the FAQ, the privacy page and the contact form. Sent messages land in the Harness
 * API's contacts list, whose size is read before each send so that only new entries are checked.
 */
package com.ixbevio;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;

import com.google.gson.JsonObject;
import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.User;
import com.ixbevio.models.enums.Frequency;
import com.ixbevio.models.enums.GiftPOC;
import com.ixbevio.services.children.app.CampaignService;
import com.ixbevio.services.children.app.SettingService;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.activities.children.lockscreen.LockscreenActivity;
import com.ixbevio.ui.fragments.children.commons.WebFragment;
import com.ixbevio.ui.fragments.children.help.ContactFragment;
import com.ixbevio.ui.fragments.children.help.FAQFragment;
import com.ixbevio.ui.fragments.children.help.HelpFragment;
import com.ixbevio.ui.fragments.children.settings.CampaignsLikesFragment;
import com.ixbevio.ui.widget.ExpandableLinearLayout;
import com.ixbevio.utils.ResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.ixbevio.MainTest.awaitFrame;
import static com.ixbevio.MainTest.dialog;
import static com.ixbevio.MainTest.drawer;
import static com.ixbevio.MainTest.frame;
import static com.ixbevio.MainTest.idle;
import static com.ixbevio.MainTest.list;
import static com.ixbevio.MainTest.text;
import static com.ixbevio.MainTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings, favourites, help, the FAQ and the contact form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpTest {

    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void settingsKeepTheLockscreenFrequencyAndSwipeAndOpenFavouritesAndTerms() throws Exception {
        Harness.signUp("Ana", "ana.settings@example.com");
        MainTest.click(1);
        // A one-element array lets the callback store its answer; it stays null until the callback
        // runs, which is what the wait checks.
        Boolean[] liked = new Boolean[1];
        // The like is sent before MainActivity starts, so the favourites list opened later has one
        // campaign to show.
        CampaignService.shared.like(1L, (error, ok) -> liked[0] = ok);
        Harness.await(() -> liked[0] != null);
        MainActivity main = MainTest.start();
        drawer(main, R.id.nav_settings);
        View settings = frame(main).getView();
        // The version row must contain the version string, checked by containment so any prefix or
        // suffix in the row is allowed.
        assertTrue(text(settings, R.id.txt_version).toString().contains("5.0.30"));
        // For this address the demo gift row is hidden; the staff test checks the opposite.
        assertEquals(View.GONE, settings.findViewById(R.id.set_gift).getVisibility());

        // The frequency is kept by SettingService, which puts the next lockscreen an hour away.
        Spinner frequency = settings.findViewById(R.id.spi_set_frequency);
        // The spinner has one entry per Frequency, in ordinal order, so selecting by ordinal picks
        // that value.
        assertEquals(Frequency.values().length, frequency.getCount());
        frequency.setSelection(Frequency.Every1Hour.ordinal());
        // Idling lets the spinner's selection listener run and store the choice.
        idle();
        assertEquals(Frequency.Every1Hour.getTime(), (long) SettingService.shared.getLockscreenFrequency());
        // The stored next-lockscreen time minus now must fall within the minute before one hour
        // away. For example, with a getTime of 3,600,000, any wait from 3,540,001 up to 3,600,000
        // passes, which allows for time spent since it was stored.
        long wait = AppSession.getLong(AppSession.Key.SettingLockscreenTime) - System.currentTimeMillis();
        assertTrue(wait > Frequency.Every1Hour.getTime() - 60000 && wait <= Frequency.Every1Hour.getTime());
        assertFalse(SettingService.shared.isLockscreenEnabledForFillStack());

        // Unlock-by-swipe is on until switched off; then a swipe no longer closes the lockscreen.
        Switch swipe = settings.findViewById(R.id.swi_set_unlock_byswipe);
        assertTrue(swipe.isChecked());
        // Clicking the row, not the switch itself, is what flips the switch.
        settings.findViewById(R.id.set_unlock_byswipe).performClick();
        assertFalse(swipe.isChecked());
        LockscreenActivity lock = Robolectric.buildActivity(LockscreenActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A down at y 10 and then a move to y 300 ten milliseconds later make a 290-pixel drag,
        // which must not finish the lockscreen while swipe unlock is off.
        lock.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lock.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
        assertFalse(lock.isFinishing());

        settings.findViewById(R.id.set_favorites).performClick();
        awaitFrame(main, CampaignsLikesFragment.class);
        // Exactly one favourite must show, the campaign liked at the start of the test.
        Harness.await(() -> list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 1);
        main.onBackPressed();
        idle();
        // The view is fetched again from the frame after going back, because the settings
        // fragment's view may have been recreated.
        frame(main).getView().findViewById(R.id.set_terms).performClick();
        awaitFrame(main, WebFragment.class);
        assertEquals(main.getString(R.string.settings_terms), title(main));
    }

    @Test
    public void aStaffUserSeesTheDemoGiftSwitchAndItsList() throws Exception {
        Harness.signUp("Ana", "ana.staff@ixbevio.com");
        MainActivity main = MainTest.start();
        drawer(main, R.id.nav_settings);
        View settings = frame(main).getView();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.set_gift).getVisibility());
        // The gift list stays hidden until the demo switch is on; clicking the row stores the
        // session flag and reveals the list.
        assertEquals(View.GONE, settings.findViewById(R.id.set_gift_list).getVisibility());
        settings.findViewById(R.id.set_gift).performClick();
        idle();
        assertTrue(AppSession.getBoolean(AppSession.Key.SettingLockscreenDemoLuckyGift, false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.set_gift_list).getVisibility());
        Spinner gifts = settings.findViewById(R.id.spi_set_gift_list);
        assertEquals(GiftPOC.values().length, gifts.getCount());
        // Gift entries follow GiftPOC ordinal order, and picking one stores that gift's id in the
        // session.
        gifts.setSelection(GiftPOC.Hoyts.ordinal());
        idle();
        assertEquals(GiftPOC.Hoyts.getId(), AppSession.getLong(AppSession.Key.SettingLockscreenDemoLuckyGiftId));
        // The closed list shows the picked gift's name.
        assertEquals(main.getString(R.string.settings_gift_hoyts), text(gifts.getSelectedView(), R.id.txt_title).toString());
    }

    @Test
    public void helpOpensTheFaqThePrivacyPageAndSendsAMessage() throws Exception {
        // Signing up with no email makes the contact form ask for one.
        User user = Harness.signUp("Ana", null);
        MainActivity main = MainTest.start();
        drawer(main, R.id.nav_help);
        assertTrue(text(frame(main).getView(), R.id.txt_version).toString().contains("5.0.30"));

        frame(main).getView().findViewById(R.id.help_faq).performClick();
        awaitFrame(main, FAQFragment.class);
        Harness.await(() -> list(main).getAdapter() != null);
        idle();
        // The FAQ holds 14 entries. The first row's title and description must equal the faq_1
        // strings, read by name through ResourcesUtils.
        assertEquals(14, list(main).getAdapter().getItemCount());
        View faq = list(main).getChildAt(0);
        assertEquals(ResourcesUtils.getStringHtml(main, "faq_1_title").toString(), text(faq, R.id.txt_title).toString());
        assertEquals(ResourcesUtils.getStringHtml(main, "faq_1_description").toString(), text(faq, R.id.txt_description).toString());
        ExpandableLinearLayout answer = faq.findViewById(R.id.con_expandable);
        // The answer starts collapsed. The collapse button expands it, and a height above zero
        // shows that the layout was actually sized.
        assertFalse(answer.isExpanded());
        faq.findViewById(R.id.btn_collapse).performClick();
        idle();
        assertTrue(answer.isExpanded());
        assertTrue(answer.getLayoutParams().height > 0);
        main.onBackPressed();
        idle();

        frame(main).getView().findViewById(R.id.help_privacy).performClick();
        awaitFrame(main, WebFragment.class);
        assertEquals(main.getString(R.string.help_privacy), title(main));
        main.onBackPressed();
        idle();

        // Without an email of their own the user gives one with the message.
        List<JsonObject> contacts = Harness.api().contacts;
        // The list size is read before sending, so the new message is found at index sent.
        int sent = contacts.size();
        TableLayout form = contact(main);
        // The two rows are the email first and then the message; the same order holds in the sent
        // attributes.
        assertEquals(2, form.getChildCount());
        field(form, 0).setText("ana@example.com");
        field(form, 1).setText("How do I earn coins?");
        frame(main).getView().findViewById(R.id.btn_submit).performClick();
        Harness.await(() -> dialog(main) != null);
        JsonObject message = contacts.get(sent);
        assertEquals(user.getId().longValue(), message.get("user").getAsLong());
        assertEquals("ana@example.com", message.getAsJsonArray("attributes").get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("How do I earn coins?", message.getAsJsonArray("attributes").get(1).getAsJsonObject().get("value").getAsString());
        assertEquals(main.getString(R.string.contact_send_success_subtitle), text(dialog(main).getView(), R.id.txt_subtitle).toString());
        // Submitting the success dialog must bring the help screen back.
        dialog(main).getView().findViewById(R.id.btn_submit).performClick();
        awaitFrame(main, HelpFragment.class);
    }

    @Test
    public void theContactFormRejectsAnEmptyMessageOrABadEmail() throws Exception {
        Harness.signUp("Ana", null);
        MainActivity main = MainTest.start();
        drawer(main, R.id.nav_help);
        int sent = Harness.api().contacts.size();
        TableLayout form = contact(main);
        View submit = frame(main).getView().findViewById(R.id.btn_submit);

        // Only the email is filled in. The empty message must bring the failure dialog, and once
        // that is dismissed the submit button must be usable again.
        field(form, 0).setText("ana@example.com");
        submit.performClick();
        idle();
        assertEquals(main.getString(R.string.contact_send_failure_subtitle), text(dialog(main).getView(), R.id.txt_subtitle).toString());
        dialog(main).getView().findViewById(R.id.btn_submit).performClick();
        idle();
        assertTrue(submit.isEnabled());

        // The address here has no dot after the @. With the message filled in, the send must end
        // in the error dialog, and the contacts count must be unchanged.
        field(form, 0).setText("ana@example");
        field(form, 1).setText("Hello");
        submit.performClick();
        Harness.await(() -> dialog(main) != null);
        assertEquals(main.getString(R.string.dialog_error), text(dialog(main).getView(), R.id.txt_title).toString());
        assertEquals(sent, Harness.api().contacts.size());
    }

    @Test
    public void aUserWithAnEmailWritesOnlyTheMessage() throws Exception {
        Harness.signUp("Ana", "ana.contact@example.com");
        MainActivity main = MainTest.start();
        drawer(main, R.id.nav_help);
        int sent = Harness.api().contacts.size();
        TableLayout form = contact(main);
        // With an email on file the form has only the message row, yet the sent attributes must
        // still carry the user's address.
        assertEquals(1, form.getChildCount());
        field(form, 0).setText("Hello");
        frame(main).getView().findViewById(R.id.btn_submit).performClick();
        Harness.await(() -> Harness.api().contacts.size() > sent);
        assertTrue(Harness.api().contacts.get(sent).getAsJsonArray("attributes").toString().contains("ana.contact@example.com"));
    }

    private static TableLayout contact(MainActivity main) throws Exception {
        // Opens the contact form from the help screen and returns the table whose rows hold the
        // fields.
        frame(main).getView().findViewById(R.id.help_contact).performClick();
        awaitFrame(main, ContactFragment.class);
        return frame(main).getView().findViewById(R.id.form);
    }

    private static EditText field(TableLayout form, int row) {
        // Each row's edit field is found by its "field_edit" tag, and the row index follows the
        // form's order.
        return form.getChildAt(row).findViewWithTag("field_edit");
    }
}
