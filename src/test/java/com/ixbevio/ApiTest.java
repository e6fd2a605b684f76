/*
 * Checks under Robolectric that clicking a campaign credits its coins. The test signs a user up
 * and reads that user's balance from the Harness API. It waits for CampaignService to fill its
 * stack and hand over a campaign, then clicks the campaign by id. It expects the balance on the
 * API and in the session wallet to have grown by that campaign's amount.
 */
package com.ixbevio;

import com.ixbevio.app.utils.AppSession;
import com.ixbevio.models.children.CampaignAdvertiser;
import com.ixbevio.models.children.User;
import com.ixbevio.services.children.app.CampaignService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @BeforeClass public static void api() { Harness.api(); }

    @Test
    public void aClickedCampaignCreditsItsCoins() throws Exception {
        User user = Harness.signUp("Ana", "ana@example.com");
        double before = Harness.api().balance(user.getId());
        CampaignService.shared.fillStack(true);
        Harness.await(() -> CampaignService.shared.has());
        // One-element arrays let the service callbacks hand results back to the test, which waits
        // on them with Harness.await.
        final CampaignAdvertiser[] current = new CampaignAdvertiser[1];
        CampaignService.shared.get((error, model) -> current[0] = model);
        Harness.await(() -> current[0] != null);
        final Boolean[] clicked = new Boolean[1];
        final Exception[] failed = new Exception[1];
        Long id = current[0].getCampaign().getId();
        CampaignService.shared.click(id, (error, ok) -> { failed[0] = error; clicked[0] = ok; });
        // Setting either slot ends the wait, so a failed click still reaches the assertNull below.
        Harness.await(() -> clicked[0] != null || failed[0] != null);
        assertNull(failed[0]);
        double amount = Harness.api().campaignAmount(id);
        assertEquals(before + amount, Harness.api().balance(user.getId()), 0.001);
        // The session wallet has to show the same credited balance as the API, within 0.001.
        assertEquals(before + amount, AppSession.getUser().getWallet().getBalance(), 0.001);
    }
}
