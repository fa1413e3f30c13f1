/*
 * Drives the daily and premium tournament entry buttons on the tabbed screen and tracks the
 * player's bonus rolls through each entry. The first daily entry starts a tournament game without
 * charge. The second needs a confirm dialog and starts a different game for the fee. The premium
 * button, with too few rolls held, shows a shortfall dialog whose negative button changes nothing.
 */
package com.renvifen.core.tournaments;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.tournaments.activities.TournamentsTabbedActivity;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Entering a tournament: free once, then for its fee, and not without enough bonus rolls. */
@RunWith(RobolectricTestRunner.class)
public class TournamentEntryTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    @Test
    public void theFirstEntryIsFreeThenTheFeeIsAskedAndAShortfallOffersTheStore() throws Exception {
        Online.guest();
        Activity tabs = Robolectric.buildActivity(TournamentsTabbedActivity.class, new Intents.Builder("tournamentV2Tabbed.VIEW").toIntent()).setup().get();
        TextView daily = (TextView) tabs.findViewById(R.id.regular).findViewById(R.id.enterButton);
        // Both the button text and the starting holding of 5 rolls must be loaded before clicking,
        // or the later counts have nothing to compare against.
        await(() -> daily.getText().toString().startsWith("Enter now!") && InventoryManager.getQuantity(CommodityKey.BonusRolls) == 5);

        daily.performClick();
        // The game starts only after the entry is processed, so the test peeks until an intent
        // exists and then consumes it.
        await(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent game = shadowOf(tabs).getNextStartedActivity();
        assertEquals("game.VIEW", game.getAction());
        assertTrue(game.getBooleanExtra("game.isTournament", false));
        await(() -> daily.getText().toString().startsWith("Enter again"));
        // Still 5 after the first entry: it cost nothing.
        assertEquals(5, InventoryManager.getQuantity(CommodityKey.BonusRolls));

        // The next entry costs the fee, after the player agrees to it.
        daily.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Play for 20 Bonus Rolls? Entry costs 2 Bonus Rolls.", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        // Each entry gets its own game, so the second intent's game id must differ from the first.
        assertTrue(!game.getStringExtra("game.id").equals(shadowOf(tabs).getNextStartedActivity().getStringExtra("game.id")));
        // The fee of 2 is taken after confirmation, so the holding falls from 5 to 3 once the
        // inventory updates.
        await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 3);

        // The premium tournament's fee is more than the player holds: the shortfall is named.
        tabs.findViewById(R.id.premium).findViewById(R.id.enterButton).performClick();
        AlertDialog shortfall = (AlertDialog) ShadowDialog.getLatestDialog();
        // With 3 rolls held, needing 7 more means the premium fee is 10.
        assertEquals("You need 7 more bonus rolls to enter.", shadowOf(shortfall).getMessage().toString());
        shortfall.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, InventoryManager.getQuantity(CommodityKey.BonusRolls));
    }
}
