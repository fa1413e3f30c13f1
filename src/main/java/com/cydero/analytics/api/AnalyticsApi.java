package com.cydero.analytics.api;

import com.cydero.analytics.model.EventDto;

import java.io.IOException;
import java.util.List;

/**
 * The analytics endpoint. Calls block; an IOException means the request was not accepted.
 */
public interface AnalyticsApi {
    /**
     * Registers this device and returns the token its events are sent under.
     */
    String createDeviceToken() throws IOException;

    void sendEvents(String deviceToken, List<EventDto> events) throws IOException;
}
