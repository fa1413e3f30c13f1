/*
 * Routes analytics events to the game's own server. An install is posted at once; every other type
 * is turned into a timestamped client event for the shared controller. Super properties are
 * ignored, and every event type is accepted.
 */
package com.renvifen.core.util.analytics.recipients;

import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.controllers.TrackInstallCreateRequest;
import com.renvifen.core.util.analytics.datasource.ClientEvent;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.core.util.analytics.models.AnalyticsRecipient;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;

import java.util.Date;

/**
 * The game server's own analytics: an install is reported at once, every other event is buffered
 * as a client event.
 */
public class RenviFenReceiver implements AnalyticsReceiver {

    @Override
    public void log(Event event) {
        // An install is not buffered: a TrackInstallCreateRequest runs asynchronously with the
        // default handler.
        if (event.getEventType() == EventType.install) {
            APIAsyncClient.run(new TrackInstallCreateRequest(), DefaultHttpResponseHandler.INSTANCE);
        } else {
            // Only the event's name, as this recipient spells it, and the current time are kept;
            // the properties from Event.toMap are not passed on.
            RenviFenAnalyticsController.getInstance().log(new ClientEvent(event.getEventType().getName(AnalyticsRecipient.RENVIFEN), new Date()));
        }
    }

    /**
     * The three setSuperProperty overloads do nothing, so properties set on other receivers never
     * reach this one.
     */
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
        // Every event type is accepted, so log sees all events, installs included.
        return true;
    }
}
