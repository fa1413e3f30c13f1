/*
 * Event payload classes for screens, games, push opens, scratcher redemptions and installs. Each
 * subclass fixes its EventType in its constructor, which is how Analytics decides which receivers
 * get it. Payload travels in public fields. PushOpen is also Parcelable, so it can pass through
 * Android parcels.
 */
package com.renvifen.core.util.analytics.events;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

import java.util.List;

public class OtherEvents {

    /**
     * Values carried by ScreenShown to say which screen was displayed.
     */
    public enum Screen {
        GAMELIST, NEW_GAME_MENU, GAMEBOARD, CHAT, STORE, TOURNAMENTS, ACHIEVEMENTS, BIGGEST_WINNER, STATS, SCRATCHERS, AID;

    }

    public static class ScratcherRedeem extends Event {

        /**
         * The commodities granted by the redeemed scratcher, held as passed in.
         */
        public List<StoreCommodity> credited;

        public ScratcherRedeem(List<StoreCommodity> credited) {
            super(EventType.scratcherRedeem);
            this.credited = credited;
        }
    }

    public static class ScreenShown extends Event {

        public Screen screen;

        public ScreenShown(Screen screen) {
            super(EventType.screenShown);
            this.screen = screen;
        }
    }

    public static class GameOver extends Event {

        public String gameId;

        public GameOver(String gameId) {
            super(EventType.gameOver);
            this.gameId = gameId;
        }
    }

    public static class TurnPosted extends Event {

        public String gameId;

        public TurnPosted(String gameId) {
            super(EventType.turnPosted);
            this.gameId = gameId;
        }
    }

    public static class PushOpen extends Event implements Parcelable {
        /**
         * Push identifier; the only state written to a parcel.
         */
        public String pushId;

        public PushOpen(String pushId) {
            // Delegating to the no-arg constructor sets the event type before pushId is assigned.
            this();
            this.pushId = pushId;
        }

        public PushOpen() {
            super(EventType.pushOpen);
        }

        /**
         * Android's Parcelable contract requires this public static CREATOR field to rebuild
         * instances from a parcel.
         */
        public static final Parcelable.Creator<PushOpen> CREATOR;

        static {
            CREATOR = new Parcelable.Creator<PushOpen>() {
                @Override
                public PushOpen createFromParcel(Parcel in) {
                    return new PushOpen(in);
                }

                @Override
                public PushOpen[] newArray(int size) {
                    return new PushOpen[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must stay in step with the Parcel constructor: one string written here, one string
            // read there.
            dest.writeString(pushId);
        }

        private PushOpen(Parcel in) {
            // Rebuilds through the public constructor, so the event type is set again instead of
            // being read from the parcel.
            this(in.readString());
        }
    }

    public static class AttributedInstall extends Event {

        /**
         * Held as references for receivers that need the install intent and a context.
         */
        public Context context;
        public Intent intent;

        public AttributedInstall() {
            super(EventType.attributedInstall);
        }

        public AttributedInstall(Context context, Intent intent) {
            this();
            this.context = context;
            this.intent = intent;
        }

    }

    /**
     * Carries no payload; the event type alone is the signal.
     */
    public static class Install extends Event {

        public Install() {
            super(EventType.install);
        }

    }

}
