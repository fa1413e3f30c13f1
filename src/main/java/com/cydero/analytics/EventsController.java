/*
 * Takes events into a queue and sends what is queued on flush.
 */
package com.cydero.analytics;

import com.cydero.analytics.model.EventDto;

interface EventsController {
    void queue(EventDto eventDto);

    void flush();
}
