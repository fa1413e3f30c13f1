/*
 * Robolectric test that the aid inbox's accept-all button takes every waiting gift and answers
 * every request. Two Facebook players each make one call through as(), one sending a gift and one
 * asking, both aimed at the signed-in player's Facebook id. The player accepts both rows from the
 * inbox and sends the Facebook request that follows. waiting() then switches to each of the other
 * two players and counts the aid that now waits for them.
 */
package com.renvifen.core.social.aid;

import static com.renvifen.core.Online.await;
import static com.renvifen.core.social.aid.AidJobTest.rows;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.renvifen.core.Online;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.invite.InviteJobTest;
import com.renvifen.core.social.aid.api.AidRequestPostRequest;
import com.renvifen.core.social.aid.api.AidSendPostRequest;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AidInboxManagerTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    /** Makes the call as that player, as their own device would. */
    private static void as(Bundle player, APIRequestWrapper call) throws InterruptedException {
        // Switching to the player first makes the call go out in that player's name.
        Online.use(player);
        AtomicBoolean done = new AtomicBoolean();
        // Only onSuccess sets the flag the next line waits on.
        APIAsyncClient.run(call.toAPIRequest(), new DefaultHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                done.set(true);
            }
        });
        await(done::get);
    }

    /** How much aid that player has waiting to be accepted. */
    private static int waiting(Bundle player) throws InterruptedException {
        Online.use(player);
        // Their own device would start with an empty inbox.
        AidInboxManager.getInstance().getAccepted().clear();
        AidInboxManager.getInstance().update();
        // Returns only once at least one entry arrives, so waiting never reports 0.
        await(() -> !AidInboxManager.getInstance().getAccepted().isEmpty());
        return AidInboxManager.getInstance().getAccepted().size();
    }

    @Test
    public void acceptAllTakesTheGiftsAndSendsAidToTheGiverAndEveryoneWhoAskedInOneRequest() throws Exception {
        Bundle giver = InviteJobTest.facebookPlayer("555001", "Giver");
        Bundle needy = InviteJobTest.facebookPlayer("555002", "Needy");
        // Sets up a guest connected to Facebook; signedIn then gives the bundle for switching back
        // to this player.
        AidJobTest.connectedInbox();
        Bundle me = InviteJobTest.signedIn();
        String facebookId = Preferences.getInstance().getFacebookId();
        as(giver, new AidSendPostRequest("gift-1", facebookId));
        as(needy, new AidRequestPostRequest("ask-1", facebookId));

        Online.use(me);
        AidInboxManager.getInstance().update();
        FragmentActivity inbox = AidJobTest.inbox();
        // Two rows: the giver's gift and the needy player's request.
        ListView list = rows(inbox, 2);
        View acceptAll = inbox.findViewById(R.id.acceptAll);
        assertEquals(View.VISIBLE, acceptAll.getVisibility());
        acceptAll.performClick();
        // The toast counts 1 friend because only the gift brings bonus rolls; the request is
        // answered with the Facebook request sent next.
        await(() -> "Accepted bonus rolls from 1 friend".equals(ShadowToast.getTextOfLatestToast()));
        AidJobTest.sendRequest();
        rows(inbox, 0);
        // With no rows left, the accept-all button is hidden.
        assertEquals(View.GONE, acceptAll.getVisibility());

        // Each of the other players now has exactly one piece of aid waiting.
        assertEquals(1, waiting(giver));
        assertEquals(1, waiting(needy));
    }
}
