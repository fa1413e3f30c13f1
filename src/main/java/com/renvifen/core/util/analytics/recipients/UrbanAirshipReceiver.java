/*
 * Translates a handful of game events into Airship moments and events: posted turns, screen views,
 * successful payments, Facebook or GooglePlus connections and scratcher rewards. Turn and
 * scratcher events also apply score and quantity thresholds before firing. It keeps no state of
 * its own and ignores super properties.
 */
package com.renvifen.core.util.analytics.recipients;

import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.push.urbanairship.Airship;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

public class UrbanAirshipReceiver implements AnalyticsReceiver{

    public UrbanAirshipReceiver() {
        //n/a
    }

    @Override
    public void log(Event e) {
        switch (e.getEventType()) {
            case turnPosted:
                // The turn_posted moment fires for every posted turn, before the game lookup and
                // whatever its result.
                Airship.onMoment(Airship.Moment.turn_posted);
                //noinspection ConstantConditions
                DiceGame game = GameManager.getGame(((OtherEvents.TurnPosted) e).gameId);
                // High-score and big-win events apply only when the game is found and the stored
                // user is its winner; the winner ID is compared with the stored user ID by value.
                if (game != null && game.getWinningPlayerId() == Preferences.getInstance().getUserId()) {
                    // At most one event fires. A score of 325 or more gives high_score; otherwise
                    // a lead of at least 50 gives big_win. For example, 330 to 200 fires
                    // high_score only, 300 to 240 fires big_win, and 300 to 260 fires nothing.
                    if (game.getDevicePlayer().getScore() >= 325)
                        Airship.fireEvent(Airship.Event.high_score);
                    else if (game.getDevicePlayer().getScore() - game.getOpponentPlayer().getScore() >= 50)
                        Airship.fireEvent(Airship.Event.big_win);
                }
                break;
            case screenShown:
                OtherEvents.ScreenShown screenShown = (OtherEvents.ScreenShown) e;
                // A screen with no mapping gives null, which is passed to onMoment as is.
                Airship.Moment moment = getMoment(screenShown.screen);
                Airship.onMoment(moment);
                break;
            case payment:
                StandardEvents.Payment payment = (StandardEvents.Payment) e;
                // Failed payments send nothing.
                if (payment.success) {
                    Airship.onMoment(Airship.Moment.item_purchased);
                }
                break;
            case connect:
                StandardEvents.Connect connect = (StandardEvents.Connect) e;
                // The comparison ignores case, and putting the literal first means a null
                // connection simply matches neither branch.
                if ("Facebook".equalsIgnoreCase(connect.connection)) {
                    Airship.onMoment(Airship.Moment.facebook_connect);
                } else if ("GooglePlus".equalsIgnoreCase(connect.connection)) {
                    Airship.onMoment(Airship.Moment.google_connect);
                }
                break;
            case scratcherRedeem:
                OtherEvents.ScratcherRedeem scratcherRedeem = (OtherEvents.ScratcherRedeem) e;
                // Each credited BonusRolls entry with a quantity of 5 or more fires its own
                // scratcher event, so two such entries fire it twice; a null list fires nothing.
                if (scratcherRedeem.credited != null) {
                    for (StoreCommodity item : scratcherRedeem.credited) {
                        if (item.getCommodityKey() == CommodityKey.BonusRolls && item.getQuantity() >= 5) {
                            Airship.fireEvent(Airship.Event.scratcher);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps each listed screen to its shown_ moment; any other screen returns null.
     */
    private Airship.Moment getMoment(OtherEvents.Screen screen) {
        switch(screen) {
            case AID:
                return Airship.Moment.shown_aid;
            case GAMELIST:
                return Airship.Moment.shown_gamelist;
            case NEW_GAME_MENU:
                return Airship.Moment.shown_new_game_menu;
            case GAMEBOARD:
                return Airship.Moment.shown_gameboard;
            case CHAT:
                return Airship.Moment.shown_chat;
            case STORE:
                return Airship.Moment.shown_store;
            case TOURNAMENTS:
                return Airship.Moment.shown_tournament;
            case ACHIEVEMENTS:
                return Airship.Moment.shown_achievements;
            case BIGGEST_WINNER:
                return Airship.Moment.shown_biggest_winner;
            case STATS:
                return Airship.Moment.shown_stats;
            case SCRATCHERS:
                return Airship.Moment.shown_scratcher;
            default:
                return null;
        }
    }

    @Override
    public void setSuperProperty(String key, String value) {
        // n/a
    }

    @Override
    public void setSuperProperty(String key, long value) {
        // n/a
    }

    @Override
    public void setSuperProperty(String key, boolean value) {
        // n/a
    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        // Matches exactly the cases log acts on.
        switch(eventType) {
            case turnPosted:
            case screenShown:
            case payment:
            case connect:
            case scratcherRedeem:
                return true;
            default:
                return false;
        }
    }
}
