/*
 * Drives the gifts screens end to end under Robolectric against the API server that Harness.api
 * starts. Each test signs a user up, pulls gifts onto the session's gift stack through
 * GiftService.fillStack, then works MainActivity's drawer and GiftFragment and checks what is
 * shown, started or credited. receiveGift and openFromList carry the shared steps. Both depend on
 * Harness.await running the main looper, because HTTP answers are delivered on it. The gift stack
 * lives in AppSession, so receiveGift measures the stack before asking for more rather than
 * assuming it starts empty.
 */
package com.ixbevio;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.Gift;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.GiftService;
import com.ixbevio.ui.activities.children.app.MainActivity;
import com.ixbevio.ui.fragments.children.gifts.GiftFragment;
import com.ixbevio.ui.fragments.children.ngos.NGOSFragment;
import com.ixbevio.ui.fragments.children.wallets.WalletFragment;
import com.ixbevio.utils.DateUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.ixbevio.Harness.await;
import static com.ixbevio.Harness.main;
import static com.ixbevio.Harness.open;
import static com.ixbevio.Harness.shown;
import static com.ixbevio.Harness.signUp;
import static com.ixbevio.Harness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets list screens lay out more rows, which matters because Harness.text only
 * matches views that are actually shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class GiftsTest {

    /**
     * Starts the API server and sets api.url before any activity in this class boots and reads it.
     */
    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void myGiftsAreListedByDayAndNoneLeadsBackToTheWallet() throws Exception {
        signUp("Gil", "gil@example.com");
        MainActivity main = main(null);
        // A user who has just signed up holds no gifts, so the gifts screen opens on its empty
        // state, whose Back button must lead to the wallet.
        View empty = open(main, R.id.nav_gifts).getView();
        await(() -> text(empty, "Nothing here yet") != null);
        text(empty, "Back").performClick();
        await(() -> shown(main) instanceof WalletFragment);

        // The gift was received just now, so its day header must read today's date in
        // DateUtils.formatShort form.
        Gift gift = receiveGift();
        View list = open(main, R.id.nav_gifts).getView();
        await(() -> text(list, gift.getTitle()) != null);
        assertNotNull(text(list, DateUtils.formatShort(new Date())));
    }

    @Test
    public void anOpenedGiftCountsDownAndOffersShareCodeContactAndMap() throws Exception {
        User user = signUp("Olga", "olga@example.com");
        // The second gift received is the one opened, so the test depends on the order in which
        // the server hands gifts out, as the coin-chest test does with its third.
        receiveGift();
        Gift gift = receiveGift();
        MainActivity main = openFromList(gift);
        View view = shown(main).getView();
        // The map view exists only once the gift's detail has loaded, so every later view lookup
        // waits for it.
        await(() -> view.findViewById(R.id.map) != null);

        TextView time = view.findViewById(R.id.txt_time);
        String before = time.getText().toString();
        // Moving the main looper's clock 3 s must change the countdown text, which shows that it
        // is updated by callbacks posted to the main looper.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(before, time.getText().toString());
        assertNotNull(text(view, gift.getCode()));

        // getNextStartedActivity removes the intent it returns, so each assertion reads the
        // activity started by the click just before it.
        view.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:" + gift.getContactPhone(), shadowOf(main).getNextStartedActivity().getDataString());
        view.findViewById(R.id.btn_email).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("mailto:" + gift.getContactEmail()));
        view.findViewById(R.id.btn_whatsapp).performClick();
        // The messaging button is matched by its target package, not by a URI scheme.
        assertEquals("com.whatsapp", shadowOf(main).getNextStartedActivity().getPackage());
        view.findViewById(R.id.map).performClick();
        // Only the prefix is checked, so anything the app appends after the coordinates does not
        // affect the test.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("geo:-34.6083,-58.3712"));

        view.findViewById(R.id.btn_share).performClick();
        // The looper runs before the chooser is read, so the share intent is in place even if the
        // link is built in a posted callback.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Uri link = Uri.parse(Uri.parse(text.substring(text.indexOf("https://"))).getQueryParameter("link"));
        assertEquals(String.valueOf(gift.getId()), link.getQueryParameter("gift"));
        assertEquals(String.valueOf(user.getId()), link.getQueryParameter("referrer"));
    }

    @Test
    public void aCoinChestCreditsItsCoinsAndLeadsToTheCauses() throws Exception {
        User user = signUp("Chet", "chet@example.com");
        // The third gift received is a coin chest, and the two before it are taken only to reach
        // it.
        receiveGift();
        receiveGift();
        Gift chest = receiveGift();
        assertEquals(Gift.Type.COIN_CHEST, chest.getType());
        // The balance is read from the server before opening, so opening must credit exactly
        // getChestAmount. The 0.001 tolerance absorbs double rounding.
        double before = Harness.api().balance(user.getId());
        MainActivity main = openFromList(chest);
        // By the time openFromList returns, the chest has been marked open and its coins are
        // already on the server.
        assertEquals(before + chest.getChestAmount(), Harness.api().balance(user.getId()), 0.001);
        await(() -> shown(main).getView().findViewById(R.id.btn_ngos) != null);
        shown(main).getView().findViewById(R.id.btn_ngos).performClick();
        await(() -> shown(main) instanceof NGOSFragment);
    }

    @Test
    public void aGiftSharedByAFriendIsReceivedFromTheLinkOrTheInstallReferrer() throws Exception {
        User ana = signUp("Ana", "ana.gift@example.com");
        Gift gift = receiveGift();
        // After Ben signs up the session is his, so the link carries Ana's gift id and Ana's user
        // id as the referrer.
        User ben = signUp("Ben", "ben.gift@example.com");
        // A launch by this link must route straight to GiftFragment, and the gift must then be in
        // Ben's own list.
        MainActivity bens = main(Uri.parse("https://rewards-app.example/luckygift?gift=" + gift.getId() + "&referrer=" + ana.getId()));
        await(() -> shown(bens) instanceof GiftFragment);
        View list = open(bens, R.id.nav_gifts).getView();
        await(() -> text(list, gift.getTitle()) != null);

        // Ben passes it on to Cid through the install referrer; a bare link then opens the app.
        signUp("Cid", "cid.gift@example.com");
        // The referrer and gift id go as string extras, and setPackage limits the broadcast to the
        // app's own receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("referrer", String.valueOf(ben.getId())).putExtra("id_gift", String.valueOf(gift.getId())));
        // The looper is run so the receiver stores the extras before the next launch.
        ShadowLooper.idleMainLooper();
        // The bare link has no query, so the gift can only come from what the broadcast stored.
        MainActivity cids = main(Uri.parse("https://rewards-app.example/luckygift"));
        await(() -> shown(cids) instanceof GiftFragment);
        View cidsList = open(cids, R.id.nav_gifts).getView();
        await(() -> text(cidsList, gift.getTitle()) != null);
    }

    @Test
    public void aGiftIsHandedOutAtMostFiveTimes() throws Exception {
        signUp("Vic", "vic@example.com");
        Gift gift = receiveGift();
        List<Gift> handed = new ArrayList<>();
        // Six requests are made for one gift on the stack: the first five must return it and the
        // sixth must return null. handed is read right after the loop, so the test relies on get
        // calling back without waiting.
        for (int i = 0; i < 6; i++) {
            GiftService.shared.get((error, model) -> handed.add(model));
        }
        for (int i = 0; i < 5; i++) assertEquals(gift.getId(), handed.get(i).getId());
        assertNull(handed.get(5));
    }

    /** A gift as the lock screen service gets one (GiftService.fillStack), the newest on the stack. */
    private static Gift receiveGift() throws Exception {
        // The size before the call is both the baseline for the wait and the index of the new
        // gift: with 2 gifts held, the new one is at index 2.
        int size = AppSession.getGiftsStack().size();
        GiftService.shared.fillStack();
        await(() -> AppSession.getGiftsStack().size() > size);
        return AppSession.getGiftsStack().get(size);
    }

    /** Taps the gift in the gifts list and waits until GiftFragment has opened it. */
    private static MainActivity openFromList(Gift gift) throws Exception {
        MainActivity main = main(null);
        View list = open(main, R.id.nav_gifts).getView();
        await(() -> text(list, gift.getTitle()) != null);
        View row = text(list, gift.getTitle());
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        // Besides the fragment, the wait needs the session key GiftOpen + "." + id, which is set
        // once that gift has been opened.
        await(() -> shown(main) instanceof GiftFragment && AppSession.has(AppSession.Key.GiftOpen + "." + gift.getId()));
        return main;
    }
}
