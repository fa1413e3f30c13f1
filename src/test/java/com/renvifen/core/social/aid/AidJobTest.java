/*
 * Robolectric test of asking a Facebook friend for bonus-roll aid and receiving it, plus helpers
 * that AidInboxManagerTest reuses. inbox builds the inbox activity, rows polls until its list has
 * a given count, and tap clicks a row's button. shown polls the dialogs Robolectric has seen for a
 * showing one of a given kind, and sendRequest presses a button in the Facebook WebDialog.
 * connectedInbox takes a new guest through the Facebook prompt and a username. The test asks the
 * friend through the aidsuggestions link, switches to the friend to send aid, then switches back
 * to accept it and checks the roll count rose by one.
 */
package com.renvifen.core.social.aid;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.ListView;

import com.facebook.widget.WebDialog;
import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.invite.InviteJobTest;
import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AidJobTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    static FragmentActivity inbox() {
        return Robolectric.buildActivity(AidInboxActivity.class, new Intents.Builder("aidInbox.VIEW").toIntent()).setup().get();
    }

    /** Waits for the inbox list to hold that many rows and returns it. */
    static ListView rows(FragmentActivity inbox, int count) throws InterruptedException {
        ListView list = (ListView) inbox.findViewById(R.id.listView);
        await(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /** Taps the row's button. */
    static void tap(ListView list, int row) {
        // A fresh row view is built for that position, and its button is found by the Facebook
        // SDK's R.id.button.
        list.getAdapter().getView(row, null, list).findViewById(com.facebook.android.R.id.button).performClick();
    }

    /** The showing dialog of that kind. */
    static Dialog shown(Predicate<Dialog> kind) throws InterruptedException {
        return await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // The isShowing check skips dialogs that were shown earlier and have since closed.
                if (d.isShowing() && kind.test(d)) return d;
            }
            // Returning null keeps await polling until a matching dialog appears.
            return null;
        });
    }

    /** Sends the Facebook request dialog that comes up next. */
    static void sendRequest() throws InterruptedException {
        Dialog request = shown(d -> d instanceof WebDialog);
        Online.find(request.getWindow().getDecorView(), Button.class).performClick();
    }

    /** A new guest opens the aid inbox and connects Facebook from its prompt; returns the inbox. */
    static FragmentActivity connectedInbox() throws InterruptedException {
        Online.guest();
        FragmentActivity first = inbox();
        // Accepting the prompt leads to a username alert; once the name is confirmed the first
        // inbox finishes, and a new inbox is built and returned.
        Online.alert("Connect to Facebook to send and receive bonus rolls with friends.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog username = Online.alert("Choose a username");
        Online.findEdit(username).setText("Asker");
        username.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(first::isFinishing);
        return inbox();
    }

    @Test
    public void playerAsksAFriendForAidTheFriendSendsItAndThePlayerAcceptsIt() throws Exception {
        Bundle friend = InviteJobTest.facebookPlayer("555000", "Friend");
        FragmentActivity mine = connectedInbox();
        Bundle me = InviteJobTest.signedIn();
        String myName = Preferences.getInstance().getName();

        // Asking goes through the aid link: the inbox again, over it a picker of the suggested
        // friends, then Facebook's request dialog.
        await(() -> AidInboxManager.getInstance().getSuggested().size() == 1);
        assertEquals("Friend", AidInboxManager.getInstance().getSuggested().get(0).getName());
        DeepLink.execute(mine, "fivedice://aidsuggestions");
        // The deep link starts another inbox activity, which is built from that started intent.
        Robolectric.buildActivity(AidInboxActivity.class, shadowOf(mine).getNextStartedActivity()).setup();
        // The picker is told apart from other dialogs by holding a ListView.
        Dialog picker = shown(d -> Online.find(d.getWindow().getDecorView(), ListView.class) != null);
        ListView choices = Online.find(picker.getWindow().getDecorView(), ListView.class);
        assertEquals(1, choices.getAdapter().getCount());
        // The row's own item id is passed so the click selects that friend.
        choices.performItemClick(null, 0, choices.getAdapter().getItemId(0));
        // Confirming the picker brings up Facebook's request dialog, which sendRequest then sends.
        Online.find(picker.getWindow().getDecorView(), Button.class).performClick();
        sendRequest();
        // Once asked, the friend drops out of the suggestions.
        await(() -> AidInboxManager.getInstance().getSuggested().isEmpty());

        // The friend finds the request in their inbox and sends aid (asking back).
        Online.use(friend);
        AidInboxManager.getInstance().update();
        FragmentActivity theirs = inbox();
        ListView list = rows(theirs, 1);
        // The friend's only row is the player's request, carrying the player's name.
        assertTrue(list.getAdapter().getItem(0) instanceof RequestedDto);
        assertEquals(myName, ((RequestedDto) list.getAdapter().getItem(0)).getName());
        // Tapping sends the aid and opens a Facebook request dialog, which asks the player back;
        // once it is sent, the row is gone.
        tap(list, 0);
        sendRequest();
        rows(theirs, 0);

        // The player accepts it (thanking the friend) and has one more bonus roll.
        Online.use(me);
        InventoryManager.forceUpdate();
        // A null while the count is 0 keeps the wait going, so rolls holds the first positive
        // count. For example, with 3 rolls here the final wait expects 4.
        int rolls = await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) > 0 ? InventoryManager.getQuantity(CommodityKey.BonusRolls) : null);
        AidInboxManager.getInstance().update();
        FragmentActivity accepting = inbox();
        list = rows(accepting, 1);
        assertEquals("Friend", ((AcceptedDto) list.getAdapter().getItem(0)).getName());
        tap(list, 0);
        // Accepting shows this toast and then a Facebook request dialog that thanks the friend.
        await(() -> "Accepted bonus rolls from 1 friend".equals(ShadowToast.getTextOfLatestToast()));
        sendRequest();
        rows(accepting, 0);
        // The inventory is reloaded so the accepted roll shows in the count.
        InventoryManager.forceUpdate();
        await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == rolls + 1);
    }
}
