/*
 * Reports payments to Facebook as purchases in US dollars, but only while a configurable setting
 * is on and the user is authenticated with Facebook. Every other event type is declined and
 * ignored, and super properties are ignored.
 */
package com.renvifen.core.util.analytics.recipients;

import com.facebook.InsightsLogger;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.math.BigDecimal;
import java.util.Currency;

public class FacebookReceiver implements AnalyticsReceiver {

    private static final String TAG = FacebookReceiver.class.getCanonicalName();

    public FacebookReceiver() {}

    @Override
    public void log(Event e) {
        switch(e.getEventType()) {
            case payment:
                if (Settings.getMutableBoolean(R.bool.facebook_insights_enabled)
                        && FacebookHelper.getInstance().isAuthenticated()) {
                    // amountUs is divided by 100 before reporting, so a payment of 199 is logged
                    // as 1.99 USD; the cast assumes payment events are StandardEvents.Payment.
                    BigDecimal facebookPrice =  BigDecimal.valueOf(((StandardEvents.Payment) e).amountUs / 100.0);
                    String token = Res.getString(R.string.facebook_client_token);
                    // A new logger is built for each payment from the client token resource.
                    InsightsLogger logger = InsightsLogger.newLogger(Application.getContext(), token);
                    logger.logPurchase(facebookPrice, Currency.getInstance("USD"));
                }
                break;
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
        switch(eventType) {
            // Payment is the only type log acts on.
            case payment:
                return true;
            default:
                return false;
        }
    }
}
