/*
 * Covers buying from the store, from settings and through the purchasing managers directly,
 * checked against the server session Online opens and the IInAppBillingService.Stub billing stub.
 * Tests that go through Play turn the stub's setPaid on, and stop() turns it off again. Each of
 * those purchases is ended by completePurchase, which feeds the buy intent's saved result back as
 * the activity result. The outcome is read by polling InventoryManager quantities and the latest
 * toast; a new guest begins with 5 bonus rolls.
 */
package com.renvifen.core.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.cydero.adapper.ModelDrivenListView;
import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.SubscriptionItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.StorePurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.settings.SettingsActivity;
import com.renvifen.core.store.StoreActivity;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchasingJobTest {
    /**
     * The toast text shown after a credited purchase, both for Play packs and for bonus roll
     * items.
     */
    private static final String SUCCESS = "Purchase complete. Thank you!";

    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        // Set back before the session closes, so a test that never sets it starts with the stub
        // unpaid.
        IInAppBillingService.Stub.setPaid(false);
        Online.stop();
    }

    /** Plays the Play purchase screen that the billing stand-in's buy intent stands for, as completed. */
    private static void completePurchase(Activity activity) throws Exception {
        // Waits for the buy intent's sender request; the saved intent inside its PendingIntent is
        // returned with RESULT_OK and the same request code, as a completed Play screen would
        // return it.
        ShadowActivity.IntentSenderRequest request = Online.await(() -> shadowOf(activity).getLastIntentSenderRequest());
        Intent result = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, result);
    }

    @Test
    public void aPaidPackFromTheStoreIsCreditedByTheServerAndConsumed() throws Exception {
        IInAppBillingService.Stub.setPaid(true);
        Online.guest();
        // The store is built from the "store.VIEW" intent, as the app would start it.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder("store.VIEW").toIntent()).setup().get();
        ModelDrivenListView<StoreCommodity> list = (ModelDrivenListView<StoreCommodity>) store.findViewById(R.id.storeItems);
        // The store preselects its second row: of the dollar packs, sorted by sort order, the 20 rolls.
        assertEquals("goog_bonus_rolls_2", Online.await(() -> list.getSelected().isEmpty() ? null : list.getSelected().get(0)).getSku());
        store.findViewById(R.id.buy).performClick();
        completePurchase(store);

        // The guest's 5 rolls plus the 20 from the pack give 25.
        Online.await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 25);
        assertEquals(SUCCESS, ShadowToast.getTextOfLatestToast());
        // Once credited, the purchase is consumed, so it is neither owned nor restored again.
        Online.await(() -> new IInAppBillingService.Stub().getPurchases(3, store.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void whatPlaysPurchaseScreenAnswersDecidesWhatThePlayerIsTold() throws Exception {
        IInAppBillingService.Stub.setPaid(true);
        Online.guest();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, new Intents.Builder("store.VIEW").toIntent()).setup().get();
        ModelDrivenListView<StoreCommodity> list = (ModelDrivenListView<StoreCommodity>) store.findViewById(R.id.storeItems);
        // Buy only works on a selected row, so the test waits for the store's preselection.
        Online.await(() -> !list.getSelected().isEmpty());
        // The player backs out of the purchase screen.
        store.findViewById(R.id.buy).performClick();
        ShadowActivity.IntentSenderRequest request = Online.await(() -> shadowOf(store).getLastIntentSenderRequest());
        // A canceled result carrying response code 1 yields the canceled toast.
        shadowOf(store).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("Purchase canceled", ShadowToast.getTextOfLatestToast());
        // Play reports an error (6): neither "not supported" nor a credit.
        store.findViewById(R.id.buy).performClick();
        // The same last request would be returned at once, so the wait lasts until a request other
        // than the first one shows up.
        ShadowActivity.IntentSenderRequest again = Online.await(() -> shadowOf(store).getLastIntentSenderRequest() != request
                ? shadowOf(store).getLastIntentSenderRequest() : null);
        // The result is RESULT_OK but carries response code 6, so it yields the failed toast, the
        // store stays open and no rolls are credited.
        shadowOf(store).callOnActivityResult(again.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertEquals("The purchase failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(store.isFinishing());
        InventoryManager.forceUpdate();
        // After a refresh the balance is still the guest's original 5.
        Online.await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 5);
    }

    @Test
    public void removingAdsForAMonthFromSettingsIsASubscriptionThatEndsTheAds() throws Exception {
        IInAppBillingService.Stub.setPaid(true);
        Online.guest();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Settings can offer the no-ads items only once the commodities have been loaded.
        Online.await(() -> !StoreHelper.getCommodities().isEmpty());
        assertTrue(AdController.adsEnabled());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder("settings.VIEW").toIntent()).setup().get();
        // The preference fragment is added to R.id.root after setup, so it is polled for.
        PreferenceFragment fragment = Online.await(() -> (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.root));
        ListView preferences = (ListView) fragment.getView().findViewById(android.R.id.list);
        // Finds the row whose item is the noAdsPreference and clicks it through the ListView, as a
        // tap would.
        for (int i = 0; i < preferences.getAdapter().getCount(); i++) {
            if (preferences.getAdapter().getItem(i) == fragment.findPreference("noAdsPreference")) {
                preferences.performItemClick(preferences.getAdapter().getView(i, null, preferences), i, i);
            }
        }
        // Two ways to remove ads are on sale, so the player picks one: the month.
        AlertDialog prompt = (AlertDialog) Online.await(ShadowDialog::getLatestDialog);
        assertEquals(2, prompt.getListView().getAdapter().getCount());
        // The month plan is the second row, index 1, which is the row clicked next.
        assertEquals("goog_remove_ads_month", ((StoreCommodity) prompt.getListView().getAdapter().getItem(1)).getSku());
        shadowOf(prompt).clickOnItem(1);
        completePurchase(settings);

        // Ads are switched off first; the NoAds line item becomes a SubscriptionItem only after
        // the inventory has been refreshed from the server.
        Online.await(() -> !AdController.adsEnabled());
        InventoryManager.forceUpdate();
        SubscriptionItem month = (SubscriptionItem) Online.await(() -> InventoryManager.getLineItem(CommodityKey.NoAds) instanceof SubscriptionItem
                ? InventoryManager.getLineItem(CommodityKey.NoAds) : null);
        assertTrue(month.isValid());
        // One month gives a valid subscription with quantity 1.
        assertEquals(1, month.getQuantity());
    }

    @Test
    public void itemsPricedInBonusRollsAreBoughtThroughTheServerOnlyWhenAffordable() throws Exception {
        // setPaid is never set here, since these items are paid in bonus rolls through the game's
        // server rather than through Play.
        Online.guest();
        final List<StoreCommodity> products = new ArrayList<>();
        // Asks for three skus; the listener collects whatever is loaded, and the wait ends once
        // all three are in.
        new CommodityFetcher().withSkus("dice_red", "dice_blue", "goog_bonus_rolls_1").withListener(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> commodities) {
                products.addAll(commodities);
            }
        }).fetch();
        Online.await(() -> products.size() == 3);
        // The commodities are used by position, in the order the skus were asked for; only red's
        // sku is asserted.
        StoreCommodity red = products.get(1), blue = products.get(2);
        assertEquals("dice_red", red.getSku());
        // Dollars go to the store's billing; bonus rolls to the game's own server.
        assertTrue(GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(products.get(0)) instanceof StorePurchasingManager);
        GenericPurchasingManager manager = GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(blue);
        assertTrue(manager instanceof CyderoPurchasingManager);
        // The manager is initialized, with nulls and a default listener, before any purchase, and
        // the balance is refreshed to the starting 5.
        manager.initialize(null, null, new DefaultPurchasingListener());
        InventoryManager.forceUpdate();
        Online.await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 5);

        // 15 rolls for the blue dice are more than the 5 a new player has: the server refuses.
        manager.purchase(blue);
        // The server refuses the purchase, and its reason appears as the toast text; the balance
        // stays at 5.
        Online.await(() -> "Not enough BonusRoll".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, InventoryManager.getQuantity(CommodityKey.BonusRolls));

        // The red dice cost all 5.
        manager.purchase(red);
        // The red dice are credited as one VanityDice.Red, and the balance drops from 5 to 0.
        Online.await(() -> InventoryManager.getQuantity(CommodityKey.fromString("VanityDice.Red")) == 1);
        assertEquals(SUCCESS, ShadowToast.getTextOfLatestToast());
        assertEquals(0, InventoryManager.getQuantity(CommodityKey.BonusRolls));
    }
}
