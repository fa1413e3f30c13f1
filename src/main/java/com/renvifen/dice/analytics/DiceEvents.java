/*
 * Analytics event payloads for the dice game. Each nested class extends Event and passes its
 * EventType to the superclass from a no-argument constructor. Its public fields hold the recorded
 * values. Each convenience constructor first calls this(), so the type is set before any field is
 * filled. Most constructors store their arguments directly. BonusRollButton maps a flag to an
 * action string, StoreShown stores a source string taken from an enum, and TournamentEnter reads
 * its cost and balance from a tournament DTO and the inventory.
 */
package com.renvifen.dice.analytics;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;
import com.renvifen.core.util.analytics.utils.NameUtils;

import java.util.Locale;

public class DiceEvents {
    public static class VanityItemEquipped extends Event {

        /** the equipped item's commodity key */
        public String commodityKey;

        public int collectionSize;

        /** is this a standard vanity item? */
        public boolean isStandard;

        public String vanityEquipDomain;

        public VanityItemEquipped(String commodityKey, int collectionSize, boolean isStandard, String vanityEquipDomain) {
            this();
            this.commodityKey = commodityKey;
            this.collectionSize = collectionSize;
            this.isStandard = isStandard;
            this.vanityEquipDomain = vanityEquipDomain;
        }

        public VanityItemEquipped() {
            super(EventType.vanityItemEquipped);
        }
    }

    public static class PurchaseInitiated extends Event {
        public String context;

        public PurchaseInitiated(String context) {
            this();
            this.context = context;
        }

        public PurchaseInitiated() {
            super(EventType.purchaseInitiated);
        }
    }

    public static class StoreShown extends Event {
        public String context;

        public StoreShown() {
            super(EventType.storeShown);
        }

        public StoreShown(Enums.IapContext context) {
            this();
            // The field stores the enum's source string rather than the enum itself; a null
            // context throws here.
            this.context = context.getSource();
        }
    }

    public static final class BonusRollButton extends Event {
        /** use_free or use_inventory */
        public String action;
        public boolean isTournament;
        public boolean isPremiumTournament;

        public BonusRollButton() {
            super(EventType.bonusRollButton);
        }

        public BonusRollButton(boolean free, boolean tourny, boolean premium) {
            this();
            // The first flag picks the action. For example, BonusRollButton(false, true, false)
            // records use_inventory for a non-premium tournament.
            this.action = free ? "use_free" : "use_inventory";
            this.isTournament = tourny;
            this.isPremiumTournament = premium;
        }
    }

    public static final class EndOfTurnOverlay extends Event {

        public EndOfTurnOverlay() {
            super(EventType.endOfTurnOverlay);
        }

        public String action;

        /** how many turns other players are waiting for me to play */
        public int turnsWaitingOnMe;

        /**
         * The action string and the waiting-turn count are stored as given, with no checks.
         */
        public EndOfTurnOverlay(String action, int turnsWaitingOnMe) {
            this();
            this.action = action;
            this.turnsWaitingOnMe = turnsWaitingOnMe;
        }
    }

    public static final class NewGameScreen extends Event {
        public NewGameScreen(){
            super(EventType.newGameScreen);
        }

        public NewGameScreen(String action) {
            this();
            this.action = action;
        }

        public String action;
    }

    public static final class TournamentEnter extends Event {

        public TournamentEnter() {
            super(EventType.tournamentEnter);
        }

        public TournamentEnter(TournamentDto dto, Enums.StartContext startContext) {
            this();
            // A tournament with no entry cost leaves costKey null and both numbers at zero.
            TournamentCommodity tc = dto.getMyEntryCost();
            if (tc != null) {
                costKey = tc.getKey().getKey();
                costQuantity = tc.getQuantity();
                // Current inventory minus the fee. For example, 50 held and a cost of 20 give 30.
                // The result can go negative if the held quantity is below the cost.
                newCurrencyBalance = InventoryManager.getQuantity(tc.getKey()) - tc.getQuantity();
            }
            // The start context comes from the enum constant's name through NameUtils, so
            // startContext must not be null.
            this.startContext = NameUtils.toLowerCaseWithUnderscores(startContext.name());
            this.tournamentId = dto.getId();
            // Locale.US keeps the lowercasing independent of the device locale, which matters for
            // letters such as the Turkish dotted I.
            this.tournamentType = dto.getType().name().toLowerCase(Locale.US);
        }

        /** The commodity key of the Entry Fee */
        public String costKey;
        /** amount of currency spent */
        public int costQuantity;
        /** amount left in inventory AFTER entering tournament */
        public int newCurrencyBalance;

        public String tournamentType;

        public String startContext;

        /** id of tournament */
        public String tournamentId;
    }

    public static final class GamesListUpdated extends Event {

        public GamesListUpdated() {
            super(EventType.gamesListUpdated);
        }

        /**
         * The three turn counts are copied as passed; nothing ties them to one another.
         */
        public GamesListUpdated(int pvpYourTurn, int pvpTheirTurn, int tournamentYourTurn) {
            this();
            this.pvpYourTurn = pvpYourTurn;
            this.pvpTheirTurn = pvpTheirTurn;
            this.tournamentYourTurn = tournamentYourTurn;
        }

        public int pvpYourTurn;
        public int pvpTheirTurn;
        public int tournamentYourTurn;
    }

    public static final class AidRequested extends Event {
        public AidRequested() {
            super(EventType.aidRequested);
        }
        /**
         * The parameter names differ from the fields. The number of users asked goes into
         * recipients, and the number of successful requests goes into existingUsers.
         */
        public AidRequested(int usersAsked, int successfulRequests) {
            this();
            this.recipients = usersAsked;
            this.existingUsers = successfulRequests;
        }
        public int recipients;
        public int existingUsers;
    }


    public static final class AidSend extends Event {

        public AidSend() {
            super(EventType.aidSend);
        }
        /**
         * Same mapping as AidRequested: users asked go into recipients and successful requests
         * into existingUsers, under a different event type.
         */
        public AidSend(int usersAsked, int successfulRequests) {
            this();
            this.recipients = usersAsked;
            this.existingUsers = successfulRequests;
        }
        public int recipients;
        public int existingUsers;
    }

    public static final class AidInbox extends Event {

        public AidInbox() {
            super(EventType.aidInbox);
        }

        /**
         * The surfacing reason is free text from the caller. It and both counts are stored
         * unchanged.
         */
        public AidInbox(String surfacingReason, int giftsReceived, int requestsWaiting) {
            this();
            this.surfacingReason = surfacingReason;
            this.giftsReceived = giftsReceived;
            this.requestsWaiting = requestsWaiting;
        }

        public String surfacingReason;
        public int giftsReceived;
        public int requestsWaiting;
    }

}
