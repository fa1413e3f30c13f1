/*
 * Standard event payloads for payments, account connection, levels, achievements, promos,
 * virality, registration, first-time flow and app open. Each class passes its fixed EventType to
 * Event in its constructor. Data sits in public fields that callers fill after construction.
 * LevelUp and Viral make their no-arg constructors private, so they can only be built with all
 * their data.
 */
package com.renvifen.core.util.analytics.events;

import com.cydero.analytics.model.Gender;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

import java.util.Date;

public class StandardEvents {

    public static final class Payment extends Event {


        /**
         * success and error together describe the purchase outcome.
         */
        public boolean success;
        public String context;
        public int amountUs;
        public String storeSku;
        public String gameSku;
        public String error;

        public Payment() {
            super(EventType.payment);
        }


    }

    public static final class Connect extends Event {

        public String id;
        public String email;
        public String firstName;
        public String lastName;
        public Gender gender;
        public Date dateOfBirth;
        public String connection;

        public Connect() {
            super(EventType.connect);
        }

        /**
         * Matches ignoring case: "Male" gives MALE and "FEMALE" gives FEMALE, while null or any
         * other text, such as "m", gives UNKNOWN.
         */
        public void setGender(String name) {
            if (name == null) {
                gender = Gender.UNKNOWN;
            } else if (name.equalsIgnoreCase("male")) {
                gender = Gender.MALE;
            } else if (name.equalsIgnoreCase("female")) {
                gender = Gender.FEMALE;
            } else {
                gender = Gender.UNKNOWN;
            }
        }

    }

    public static final class LevelUp extends Event {

        public String level;
        public String previousLevel;

        /**
         * Private so a LevelUp can only be made with both levels supplied.
         */
        private LevelUp() {
            super(EventType.levelUp);
        }

        /**
         * Argument order is new level first, then the previous one.
         */
        public LevelUp(String level, String levelBefore) {
            this();
            this.previousLevel = levelBefore;
            this.level = level;
        }

    }

    public static final class Achievement extends Event {

        public String achievementId;
        public String metric;
        public String title;
        /**
         * Commodity and amount granted when the achievement is earned; requiredQuantity is the
         * threshold on the metric.
         */
        public CommodityKey rewardCommodityKey;
        public int rewardQuantity;
        public int requiredQuantity;

        public Achievement() {
            super(EventType.achievement);
        }

    }

    public static final class Promo extends Event {

        public String promoId;
        public String action;
        public String type;

        public Promo() {
            super(EventType.promo);
        }

    }

    public static final class Viral extends Event {

        public String type;
        public int count;
        public boolean incentivized;
        public String context;

        /**
         * The only way to build a Viral event, so all four fields are always supplied.
         */
        public Viral(String type, int count, boolean incentivized, String context) {
            this();
            this.type = type;
            this.count = count;
            this.incentivized = incentivized;
            this.context = context;
        }

        private Viral() {
            super(EventType.viral);
        }

    }

    public static final class Registration extends Event {

        public String type;
        public String email;
        public boolean isNew;

        public Registration() {
            super(EventType.registration);
        }

    }

    public static final class FteFlow extends Event {

        /**
         * Flow position and outcome for one first-time-flow step report.
         */
        public int step;
        public boolean complete;
        public boolean skipped;
        public int duration;

        public FteFlow() {
            super(EventType.fteFlow);
        }

    }

    /**
     * Carries no payload; the event type alone is the signal.
     */
    public static final class AppOpen extends Event {

        public AppOpen() {
            super(EventType.appOpen);
        }

    }

}
