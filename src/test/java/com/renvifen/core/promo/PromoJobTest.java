package com.renvifen.core.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.store.StoreActivity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromoJobTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    /** The promo alert showing this message; other dialogs (a launch ad) may come up over it. */
    private static AlertDialog alert(String message) throws InterruptedException {
        return Online.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && message.equals(Online.message((AlertDialog) d))) {
                    return (AlertDialog) d;
                }
            }
            return null;
        });
    }

    @Test
    public void theServersPromosShowAtTheirDisplayPointsAndTheAnswersAreActedOn() throws Exception {
        Online.guest();
        // Signing in synced the inbox: an app-entry gift and an end-of-turn sale.
        Online.await(PromoController::isAppEntry);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Online.await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 5);
        alert("Claim 5 free bonus rolls?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Online.await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 10);

        // The test runner's end-of-turn button stands in for a turn just played: the sale opens the store.
        ActivityController<PromoRunnerActivity> runner = Robolectric.buildActivity(PromoRunnerActivity.class,
                new Intents.Builder("testPromo.VIEW").toIntent()).setup();
        TextView log = (TextView) runner.get().findViewById(R.id.logText);
        runner.get().findViewById(R.id.onTurnEnd).performClick();
        alert("20 bonus rolls, on sale now").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(StoreActivity.class.getName(), Online.await(() -> shadowOf(runner.get()).getNextStartedActivity()).getComponent().getClassName());

        // Back from the store the answer is reported; the server then leaves both out of a new sync.
        runner.pause().resume();
        Online.await(() -> log.getText().toString().contains("report status=200"));
        runner.get().findViewById(R.id.onCreate).performClick();
        // Only the web page sale is left, three turns after the last promotion at the soonest.
        Online.await(() -> log.getText().toString().contains("1 verified promos received"));
        assertFalse(PromoController.isAppEntry());
        assertFalse(PromoController.isTurnEnd());

        // Clearing the events clears the promos' counts; the new user flow's, kept by default, stay.
        LimitedEvent.occur("wb_nuf_limited_events", "tutorial");
        LimitedEvent.occur("EVENT_TURNS_SINCE_PROMO");
        runner.get().findViewById(R.id.removeEvents).performClick();
        assertEquals(0, LimitedEvent.getCount("EVENT_TURNS_SINCE_PROMO"));
        assertEquals(1, LimitedEvent.getCount("wb_nuf_limited_events", "tutorial"));
    }
}
