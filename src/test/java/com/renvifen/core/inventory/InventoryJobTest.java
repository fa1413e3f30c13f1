/*
 * Checks that opening home loads the player's inventory from the server. It also checks that a
 * credit request changes quantities at once and again when the server answers. A Screen registered
 * on the app's event bus counts change events in place of the screens that refresh on them, and it
 * is unregistered at the end.
 */
package com.renvifen.core.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvifen.core.Application;
import com.renvifen.core.Online;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.interfaces.InventoryChangeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryJobTest {
    /**
     * A commodity key beyond the bonus rolls, so that one batch carries two different items.
     */
    private static final CommodityKey RED = CommodityKey.fromString("VanityDice.Red");

    /** Counts the change events the screens refresh on. */
    public static class Screen {
        int changes;

        /**
         * Each delivered change event adds one to the count the test reads.
         */
        public void onEventMainThread(InventoryChangeEvent event) {
            changes++;
        }
    }

    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    private static InventoryLineItem item(CommodityKey key, int quantity) {
        InventoryLineItem item = new InventoryLineItem();
        item.setCommodityKey(key);
        item.setQuantity(quantity);
        return item;
    }

    @Test
    public void theGameListLoadsTheServersInventoryAndCreditsAreCountedAtOnceThenConfirmed() throws Exception {
        Online.guest();
        Screen screen = new Screen();
        Application.getEventBus().register(screen);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // A new player holds the 5 bonus rolls the server starts everyone with.
        Online.await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 5);
        // Loading the inventory posted at least one change event.
        assertTrue(screen.changes > 0);

        // Two credits go out as one batch; the screens count them before the server answers.
        int before = screen.changes;
        // Kept so that replacement by the server's copy can be seen by identity.
        Object local = InventoryManager.getInventory();
        InventoryManager.requestCredit("test", item(CommodityKey.BonusRolls, 3), item(RED, 1));
        // The 5 starting rolls plus the 3 credited give 8.
        assertEquals(8, InventoryManager.getQuantity(CommodityKey.BonusRolls));
        assertEquals(1, InventoryManager.getQuantity(RED));
        // Exactly two events, one for each line item, arrive before any server answer.
        assertEquals(before + 2, screen.changes);
        // The server's answer replaces the local inventory with what it now holds: the same.
        Online.await(() -> InventoryManager.getInventory() != local && InventoryManager.getQuantity(RED) == 1
                && InventoryManager.getQuantity(CommodityKey.BonusRolls) == 8);
        // The server's answer posts at least one more change event.
        assertTrue(screen.changes > before + 2);
        Application.getEventBus().unregister(screen);
    }
}
