/*
 * Turns a single changed profile property into a queued event, then asks the scheduler for a
 * flush.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;

import java.util.HashMap;
import java.util.Map;

/**
 * A changed profile property is sent as a "profile_update" event on the next flush.
 */
class ProfilePropertiesChangedImpl {
    private final EventsController eventsController;
    private final FlushScheduler flushScheduler;

    ProfilePropertiesChangedImpl(EventsController eventsController, FlushScheduler flushScheduler) {
        this.eventsController = eventsController;
        this.flushScheduler = flushScheduler;
    }

    void onPropertyChanged(String key, Object value) {
        // Each change gets its own one-entry map, e.g. onPropertyChanged("tier", "gold") queues
        // profile_update with {tier=gold}.
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(key, value);
        eventsController.queue(new EventDto("profile_update", properties));
        // Asked once for every change, after the event is queued.
        flushScheduler.schedule();
    }
}
