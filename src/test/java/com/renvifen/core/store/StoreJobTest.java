/*
 * Drives the store screens as a guest. The currency store lists only bonus-roll commodities from
 * the server, sorted by falling sort order. Buying a pack ends in the purchases-not-supported
 * toast and closes the store. The offer wall row opens the full-screen placement, and closing it
 * leaves no error toast. In a local game, buying bonus rolls opens a dialog listing three packs
 * with a button that leads to the store.
 */
package com.renvifen.core.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.adapper.ModelDrivenListView;
import com.playhaven.android.view.FullScreen;
import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.newGameMenu.NewGameMenuActivity;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreJobTest {
    /**
     * This is the toast text each purchase attempt here is expected to end in; await compares it
     * against the latest toast.
     */
    private static final String NOT_SUPPORTED = "Purchases are not supported on this device.";

    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    @Test
    public void theCurrencyStoreListsTheServersBonusRollsAndAnUnpaidPurchaseLeavesIt() throws Exception {
        Online.guest();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, Intents.CURRENCY_STORE.toIntent()).setup().get();
        ModelDrivenListView<StoreCommodity> list = (ModelDrivenListView<StoreCommodity>) store.findViewById(R.id.storeItems);
        // The fragment's commodities field is read directly so that category, sort order and SKU
        // can be checked on the model objects rather than on row views.
        List<StoreCommodity> shown = ((StoreFragment) store.getSupportFragmentManager().getFragments().get(0)).commodities;
        // A non-empty selection is taken as the sign that the list has loaded; checks before it
        // would see an empty list.
        Online.await(() -> list.getSelected().size() > 0);
        assertEquals("Get more bonus rolls", ((TextView) store.findViewById(R.id.headerText)).getText().toString());
        // Only the bonus roll category was asked for; within it a higher sort order comes first.
        List<String> skus = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            assertEquals(CommodityCategoryKey.BonusRolls, shown.get(i).getCategoryKey());
            // The comparison is strict, so two commodities with the same sort order would fail it.
            // i == 0 skips the first item, which has nothing before it.
            assertTrue(i == 0 || shown.get(i - 1).getSortOrder() > shown.get(i).getSortOrder());
            skus.add(shown.get(i).getSku());
        }
        assertTrue(skus.toString(), skus.contains("goog_bonus_rolls_1") && skus.contains("goog_bonus_rolls_3"));

        // A dollar pack goes to Google Play, whose stand-in answers that nothing can be paid for here.
        int pack = skus.indexOf("goog_bonus_rolls_1");
        // The position doubles as the row id. The click selects the dollar pack, and the buy
        // button then acts on that selection.
        list.performItemClick(null, pack, pack);
        store.findViewById(R.id.buy).performClick();
        Online.await(() -> NOT_SUPPORTED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(store.isFinishing());
    }

    @Test
    public void theStoresOfferWallRowShowsTheWallUntilItIsClosed() throws Exception {
        Online.guest();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, Intents.CURRENCY_STORE.toIntent()).setup().get();
        ListView list = (ListView) store.findViewById(R.id.storeItems);
        // The offer wall row closes the list.
        Online.await(() -> list.getAdapter().getCount() > 1);
        ((View) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).performClick();
        // Online.await is used for its returned value here: it hands back the started intent once
        // one is there.
        Intent wall = Online.await(() -> shadowOf(store).getNextStartedActivity());
        assertEquals(FullScreen.class.getName(), wall.getComponent().getClassName());
        assertEquals("offer_wall", wall.getStringExtra("com.playhaven.android.placement"));
        // Closed, it reports the wall dismissed: the store is left as it was, with no error.
        ActivityController<FullScreen> shown = Robolectric.buildActivity(FullScreen.class, wall).setup();
        shown.get().finish();
        shown.pause().stop().destroy();
        // Finishing and destroying the wall only queues its result; idling the main looper runs
        // that work before the toast is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(store.getString(R.string.error_offerwall).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void outOfRollsInAGameTheFastTrackOffersPacksAndTheStore() throws Exception {
        Online.guest();
        NewGameMenuActivity menu = Robolectric.buildActivity(NewGameMenuActivity.class).setup().get();
        menu.findViewById(R.id.localPlay).performClick();
        // The intent started by the local-play button is used directly to build the game activity.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // onBuyBonusRolls needs the store's commodities, so the test waits until StoreHelper has
        // loaded them.
        Online.await(() -> !StoreHelper.getCommodities().isEmpty());

        // What the footer's "buy more" does: the packs of the multiple-offer layout, with the dice
        // game's footer of invite and store buttons.
        ((GameBoard) game.findViewById(R.id.gameboardLayout)).onBuyBonusRolls();
        Dialog offers = Online.await(ShadowDialog::getLatestDialog);
        // Online.find searches the dialog's decor view for the ListView, whose adapter items are
        // StoreCommodity objects.
        ListView rows = Online.find(offers.getWindow().getDecorView(), ListView.class);
        List<String> skus = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            skus.add(((StoreCommodity) rows.getAdapter().getItem(i)).getSku());
        }
        assertEquals("[goog_bonus_rolls_1, goog_bonus_rolls_2, goog_bonus_rolls_3]", skus.toString());
        // Index 1 is goog_bonus_rolls_2 in the list asserted above; picking it goes straight to a
        // purchase attempt.
        rows.performItemClick(null, 1, 1);
        Online.await(() -> NOT_SUPPORTED.equals(ShadowToast.getTextOfLatestToast()));

        offers.findViewById(R.id.storeButton).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        // The store button both starts StoreActivity and dismisses the offers dialog.
        assertFalse(offers.isShowing());
    }
}
