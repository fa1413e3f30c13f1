/*
 * Sends analytics events and user-level properties to a fixed set of receivers, one per recipient,
 * built in the constructor. The constructor also registers with the application event bus. Events
 * go to each receiver that subscribes to the event's type. Properties go to every receiver under a
 * key resolved for that receiver's recipient. Two bus handlers turn inventory changes into
 * property updates and game-list changes into a GamesListUpdated event with turn counts.
 * Throwables bypass the receivers and go straight to Crashlytics.
 */
package com.renvifen.core.util.analytics;

import android.content.Context;
import android.os.Handler;

import com.android.internal.util.Predicate;
import com.crashlytics.android.Crashlytics;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.util.analytics.models.AnalyticsRecipient;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.recipients.AdjustReceiver;
import com.renvifen.core.util.analytics.recipients.FacebookReceiver;
import com.renvifen.core.util.analytics.recipients.HasOffersReceiver;
import com.renvifen.core.util.analytics.recipients.MoPubReceiver;
import com.renvifen.core.util.analytics.recipients.TitanReceiver;
import com.renvifen.core.util.analytics.recipients.UrbanAirshipReceiver;
import com.renvifen.core.util.analytics.recipients.RenviFenReceiver;
import com.renvifen.dice.analytics.DiceEvents;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Analytics {
    /**
     * One receiver per recipient; a recipient missing from this map is skipped silently by log.
     */
    private final Map<AnalyticsRecipient, AnalyticsReceiver> RECEIVER_MAP = new HashMap<AnalyticsRecipient, AnalyticsReceiver>();
    private Handler handler;

    public Analytics(Context context) {
        handler = new Handler();
        RECEIVER_MAP.put(AnalyticsRecipient.HASOFFERS, new HasOffersReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.MOPUB, new MoPubReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.RENVIFEN, new RenviFenReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.FACEBOOK, new FacebookReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.ADJUST, new AdjustReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.TITAN, new TitanReceiver(context));
        RECEIVER_MAP.put(AnalyticsRecipient.AIRSHIP, new UrbanAirshipReceiver());
        registerForEvents();
    }

    /**
     * Walks recipients in enum declaration order, which fixes the order receivers see an event;
     * setProperty instead follows HashMap order, which is unspecified.
     */
    public void log(Event event) {
        for (AnalyticsRecipient recipient : AnalyticsRecipient.values()) {
            AnalyticsReceiver receiver = RECEIVER_MAP.get(recipient);
            if (receiver != null) {
                if (receiver.isSubscribedToEventType(event.getEventType())) {
                    receiver.log(event);
                }
            }
        }
    }

    public void setProperty(SuperProperty pair, String value) {
        for (Map.Entry<AnalyticsRecipient, AnalyticsReceiver> receiverEntry : RECEIVER_MAP.entrySet()) {
            // The same property can have a different key name for each recipient, so the key is
            // looked up per entry rather than once before the loop.
            receiverEntry.getValue().setSuperProperty(pair.getKey(receiverEntry.getKey()), value);
        }
    }

    public void setProperty(SuperProperty pair, boolean value) {
        for (Map.Entry<AnalyticsRecipient, AnalyticsReceiver> receiverEntry : RECEIVER_MAP.entrySet()) {
            receiverEntry.getValue().setSuperProperty(pair.getKey(receiverEntry.getKey()), value);
        }
    }

    public void setProperty(SuperProperty pair, long value) {
        for (Map.Entry<AnalyticsRecipient, AnalyticsReceiver> receiverEntry : RECEIVER_MAP.entrySet()) {
            receiverEntry.getValue().setSuperProperty(pair.getKey(receiverEntry.getKey()), value);
        }
    }

    /**
     * Exceptions are not forwarded to any receiver in the map.
     */
    public void log(Throwable e) {
        Crashlytics.logException(e);
    }


    private void registerForEvents() {
        // Registering here, at the end of the constructor, means the handlers below can run only
        // after every receiver is in the map.
        Application.getEventBus().register(this);
    }

    @SuppressWarnings("unused")
    public void onEventAsync(InventoryEvent inventoryEvent) {
        // Reached through the event bus registration. Any inventory event republishes all three
        // values, whatever changed; the xp property is fed from the Stars commodity quantity.
        setProperty(SuperProperties.xp, InventoryManager.getQuantity(CommodityKey.Stars));
        setProperty(SuperProperties.bonusRollBalance, InventoryManager.getQuantity(CommodityKey.BonusRolls));
        setProperty(SuperProperties.adsEnabled, AdManager.adsEnabled());
    }

    @SuppressWarnings("unused")
    public void onEventAsync(GameListUpdatedEvent inventoryEvent) {
        // Null summaries and local games are excluded from every count. "Pvp" here means any
        // non-tournament game. Tournament games where it is the other side's turn are not counted
        // at all.
        List<DiceGameSummary> games = GameManager.getSummaries();
        List<DiceGameSummary> yourTurnPvpGames =
                FP.filter(new Predicate<DiceGameSummary>() {
                    @Override
                    public boolean apply(DiceGameSummary game) {
                        return game != null && !game.isLocal() && !game.isTournament() && game.isYourTurn();
                    }
                }, games);

        List<DiceGameSummary> theirTurnPvpGames =
                FP.filter(new Predicate<DiceGameSummary>() {
                    @Override
                    public boolean apply(DiceGameSummary game) {
                        return game != null && !game.isLocal() && !game.isTournament() && game.isTheirTurn();
                    }
                }, games);

        List<DiceGameSummary> yourTurnTGames =
                FP.filter(new Predicate<DiceGameSummary>() {
                    @Override
                    public boolean apply(DiceGameSummary game) {
                        return game != null && !game.isLocal() && game.isTournament() && game.isYourTurn();
                    }
                }, games);

        // Example: summaries [null, local your-turn, pvp your-turn, pvp their-turn, tournament
        // your-turn, tournament their-turn] give counts 1, 1, 1.
        log(new DiceEvents.GamesListUpdated(yourTurnPvpGames.size(), theirTurnPvpGames.size(), yourTurnTGames.size()));
    }


}
