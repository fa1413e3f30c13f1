/*
 * Public static entry points for recording app events. Each method builds a property map, through
 * props, a caller's map or a Payment builder. It passes a name and that map to track, which wraps
 * a copy in an EventDto and hands it to Analytics.getInstance().queueEvent. props and Payment.put
 * drop null values, so an absent field is left out of the event rather than sent as null.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.AdEvent;
import com.cydero.analytics.model.AdType;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.model.Gender;
import com.cydero.analytics.model.PartialDateInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The events the app records. Each becomes an EventDto queued through Analytics, which flushes it
 * to the analytics endpoint.
 */
public class Tracker {

    public static void track(String name, Map<String, Object> properties) {
        // The caller's map is copied, so changes made after this call don't reach the queued
        // event; a null map becomes an empty one.
        Analytics.getInstance().queueEvent(new EventDto(name, properties == null ? new HashMap<String, Object>() : new HashMap<String, Object>(properties)));
    }

    static void trackInstall() {
        // InstallationTrackingController calls this when its stored install flag is absent.
        track("install", null);
    }

    public static void trackAppOpen() {
        track("app_open", null);
    }

    public static void trackFirstTimeExperienceFlow(int step, boolean complete, boolean skipped, int duration) {
        // The ints and booleans are boxed, so they are never null and are always sent.
        track("fte_flow", props("step", step, "complete", complete, "skipped", skipped, "duration", duration));
    }

    public static void trackRegistration(String email, String type, boolean isNew) {
        track("registration", props("email", email, "type", type, "is_new", isNew));
    }

    public static void trackViral(String type) {
        track("viral", props("type", type));
    }

    public static void trackPromo(String action, String type, String promoId) {
        track("promo", props("action", action, "type", type, "promo_id", promoId));
    }

    public static void trackAchievement(String achievementId, String title, String description, Map<String, Object> extras) {
        // Extras are added after the fixed fields, so an extras key such as "title" replaces the
        // given title.
        Map<String, Object> properties = props("achievement_id", achievementId, "title", title, "description", description);
        if (extras != null) {
            properties.putAll(extras);
        }
        track("achievement", properties);
    }

    public static void trackLevelUp(String previousLevel, String level) {
        track("level_up", props("previous_level", previousLevel, "level", level));
    }

    public static void trackConnect(String connection, String firstName, String lastName, Gender gender, PartialDateInfo birthDate, String email, String id) {
        // Gender goes out as its lowercase name and the birth date as its toString text; a null
        // for either, like any null here, leaves that key out.
        track("connect", props("connection", connection, "first_name", firstName, "last_name", lastName,
                "gender", gender == null ? null : gender.name().toLowerCase(Locale.US),
                "birth_date", birthDate == null ? null : birthDate.toString(), "email", email, "id", id));
    }

    public static Payment withAmountUS(int amountUs) {
        // Starts a Payment holding amount_us; e.g.
        // withAmountUS(499).storeSku("coins").success(true) carries {amount_us=499,
        // store_sku=coins, success=true}.
        return new Payment(amountUs);
    }

    public static void trackPayment(Payment payment) {
        // track copies the builder's map, so a Payment changed later does not alter this event.
        track("payment", payment.properties);
    }

    public static void trackAirshipRegister(String channelId) {
        track("airship_register", props("channel_id", channelId));
    }

    public static void trackAd(AdEvent adEvent, boolean isBackfill, String failureReason, String network, AdType adType) {
        // adEvent and adType are dereferenced, so neither may be null; backfill is always present.
        track("ad", props("event", adEvent.name().toLowerCase(Locale.US), "backfill", isBackfill, "failure_reason", failureReason,
                "network", network, "ad_type", adType.name().toLowerCase(Locale.US)));
    }

    /**
     * Pairs of key and value; null values are left out.
     */
    private static Map<String, Object> props(Object... keysAndValues) {
        Map<String, Object> properties = new HashMap<String, Object>();
        // Expects an even count with String keys in the even slots; e.g. props("type", "a", "id",
        // null) gives {type=a}.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                properties.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return properties;
    }

    /**
     * A payment event built up field by field; the amount is in US currency as the caller gives it.
     */
    public static class Payment {
        private final Map<String, Object> properties = new HashMap<String, Object>();

        Payment(int amountUs) {
            properties.put("amount_us", amountUs);
        }

        public Payment storeSku(String storeSku) {
            return put("store_sku", storeSku);
        }

        public Payment gameSku(String gameSku) {
            return put("game_sku", gameSku);
        }

        public Payment error(String error) {
            return put("error", error);
        }

        public Payment success(boolean success) {
            return put("success", success);
        }

        /**
         * Null values are dropped, so error(null) leaves "error" unset and still returns the same
         * builder for chaining.
         */
        private Payment put(String key, Object value) {
            if (value != null) {
                properties.put(key, value);
            }
            return this;
        }
    }
}
