/*
 * Sends events and profile properties to the Analytics/Tracker library, initialized in the
 * constructor with the API key resource and a TitanLogger. log maps each standard event type onto
 * its dedicated Tracker call, unpacking the typed event's fields. Every other type goes through
 * trackCustom as a named custom event with the event's map of fields. Super properties become
 * profile properties, and the user ID key is routed to setUserId.
 */
package com.renvifen.core.util.analytics.recipients;

import android.content.Context;

import com.cydero.analytics.Analytics;
import com.cydero.analytics.ProfilePropertiesEditor;
import com.cydero.analytics.SimpleSettings;
import com.cydero.analytics.Tracker;
import com.cydero.analytics.model.PartialDateInfo;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.SuperProperties;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.analytics.models.AnalyticsRecipient;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;
import com.renvifen.yahtzee.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class TitanReceiver implements AnalyticsReceiver {

    public TitanReceiver(Context context) {
        // Analytics.getInstance in the setSuperProperty methods relies on this initialization
        // having run first.
        Analytics.initialize(context, new SimpleSettings(context,
                context.getString(R.string.TITAN_API_KEY)).withLogger(new TitanLogger()));
    }

    @Override
    public void log(Event e) {
        switch(e.getEventType()) {
            case appOpen:
                Tracker.trackAppOpen();
                break;
            case fteFlow:
                // Each branch casts to the event class matching its type, so an event whose class
                // does not match its type throws ClassCastException.
                Tracker.trackFirstTimeExperienceFlow(((StandardEvents.FteFlow) e).step, ((StandardEvents.FteFlow) e).complete, ((StandardEvents.FteFlow) e).skipped, ((StandardEvents.FteFlow) e).duration);
                break;
            case registration:
                Tracker.trackRegistration(((StandardEvents.Registration) e).email, ((StandardEvents.Registration) e).type, ((StandardEvents.Registration) e).isNew);
                break;
            case viral:
                Tracker.trackViral(((StandardEvents.Viral) e).type);
                break;
            case promo:
                Tracker.trackPromo(((StandardEvents.Promo) e).action, ((StandardEvents.Promo) e).type, ((StandardEvents.Promo) e).promoId);
                break;
            case achievement:
                // The metric and required quantity always go into this extra map. The reward key
                // and quantity are added only when rewardCommodityKey is non-null, since calling
                // getKey on null would throw.
                Map<String, Object> extraMap = new HashMap<>();
                extraMap.put("metric", ((StandardEvents.Achievement) e).metric);
                extraMap.put("required_quantity", ((StandardEvents.Achievement) e).requiredQuantity);
                if (((StandardEvents.Achievement) e).rewardCommodityKey != null) {
                    extraMap.put("reward_commodity_key", ((StandardEvents.Achievement) e).rewardCommodityKey.getKey());
                    extraMap.put("reward_quantity", ((StandardEvents.Achievement) e).rewardQuantity);
                }
                Tracker.trackAchievement(((StandardEvents.Achievement) e).achievementId, ((
                        StandardEvents.Achievement) e).title, null, extraMap);
                break;
            case levelUp:
                Tracker.trackLevelUp(((StandardEvents.LevelUp) e).previousLevel, ((StandardEvents.LevelUp) e).level);
                break;
            case connect:
                PartialDateInfo dateInfo = null;
                Date dateOfBirth = ((StandardEvents.Connect) e).dateOfBirth;
                // A missing birth date stays null instead of being converted, and trackConnect
                // receives null for it.
                if(dateOfBirth != null) dateInfo = PartialDateInfo.fromDate(dateOfBirth);

                Tracker.trackConnect(((StandardEvents.Connect) e).connection, ((StandardEvents.Connect) e).firstName, ((StandardEvents.Connect) e).lastName, ((StandardEvents.Connect) e).gender, dateInfo, ((StandardEvents.Connect) e).email, ((StandardEvents.Connect) e).id);
                break;
            case payment:
                if(((StandardEvents.Payment) e).success) {
                    // Successful payments carry the game SKU; failed ones instead carry the error
                    // and leave the game SKU out.
                    Tracker.trackPayment(Tracker.withAmountUS(((StandardEvents.Payment) e).amountUs).storeSku(((StandardEvents.Payment) e).storeSku).gameSku(((StandardEvents.Payment) e).gameSku).success(true));
                } else {
                    Tracker.trackPayment(Tracker.withAmountUS(((StandardEvents.Payment) e).amountUs).error(((StandardEvents.Payment) e).error).storeSku(((StandardEvents.Payment) e).storeSku).success(false));
                }
                break;
            default:
                trackCustom(e);
                break;
        }
    }

    /**
     * Handles every type that log has no dedicated branch for.
     */
    private void trackCustom(Event e) {
        String backendName = e.getEventType().getName(AnalyticsRecipient.TITAN);
        // A null name sends nothing, and a failing track call is logged and swallowed so that one
        // bad event does not reach the caller.
        if (backendName != null) {
            Map<String, Object> properties = e.toMap();
            try {
                Tracker.track(backendName, properties);
            } catch (Exception ex) {
                //If for any reason the event fails to log, there is not much we can do about it other than annotate the error and move on.
                Timber.e(ex, "Failed to forward event");
            }
        }
    }

    @Override
    public void setSuperProperty(String key, String value) {
        ProfilePropertiesEditor profilePropertiesEditor = Analytics.getInstance().getProfilePropertiesEditor();
        // When the key equals the TITAN key of SuperProperties.userId, the value sets the profile
        // user ID instead of a custom property.
        if(SuperProperties.userId.getKey(AnalyticsRecipient.TITAN).equals(key)) {
            profilePropertiesEditor.setUserId(value);
        } else {
            profilePropertiesEditor.setCustomProperty(key, value);
        }
    }

    @Override
    public void setSuperProperty(String key, long value) {
        ProfilePropertiesEditor profilePropertiesEditor = Analytics.getInstance().getProfilePropertiesEditor();
        if(SuperProperties.userId.getKey(AnalyticsRecipient.TITAN).equals(key)) {
            // The numeric user ID is sent as its decimal string, so 42 becomes "42".
            profilePropertiesEditor.setUserId(String.valueOf(value));
        } else {
            profilePropertiesEditor.setCustomProperty(key, value);
        }
    }

    @Override
    public void setSuperProperty(String key, boolean value) {
        // Boolean values are never treated as the user ID; they always become custom properties.
        ProfilePropertiesEditor profilePropertiesEditor = Analytics.getInstance().getProfilePropertiesEditor();
        profilePropertiesEditor.setCustomProperty(key, value);
    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        // Subscribes to every type except these five, so newly added event types are subscribed by
        // default.
        switch(eventType) {
            case install:
            case turnPosted:
            case gameOver:
            case scratcherRedeem:
            case screenShown:
                return false;
            default:
                return true;
        }
    }
}
