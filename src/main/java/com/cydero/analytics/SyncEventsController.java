package com.cydero.analytics;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.model.EventDto;
import com.cydero.analytics.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds queued events until a flush sends them. A flush posts them in batches, oldest first, and
 * only while the device is connected and has a token; a batch is removed only once the endpoint
 * accepted it, so a failure keeps it and everything after it for the next flush. Not thread safe:
 * AsyncEventsController calls it from one thread.
 */
class SyncEventsController {
    static final int BATCH_SIZE = 50;
    private final Settings settings;
    private final DeviceTokenProvider deviceTokenProvider;
    private final AnalyticsApi api;
    private final DeviceStatus deviceStatus;
    private final SequenceCounter sequenceCounter;
    private List<EventDto> queue;

    SyncEventsController(Settings settings, DeviceTokenProvider deviceTokenProvider, AnalyticsApi api, DeviceStatus deviceStatus, SequenceCounter sequenceCounter) {
        this.settings = settings;
        this.deviceTokenProvider = deviceTokenProvider;
        this.api = api;
        this.deviceStatus = deviceStatus;
        this.sequenceCounter = sequenceCounter;
    }

    void internalInit() {
        queue = new ArrayList<EventDto>();
    }

    void internalQueue(EventDto eventDto) {
        eventDto.sequence = sequenceCounter.next();
        queue.add(eventDto);
    }

    void internalFlush() {
        String token = deviceTokenProvider.getDeviceToken();
        if (queue.isEmpty() || token == null) {
            return;
        }
        if (!deviceStatus.isConnected()) {
            LogUtils.log("Not connected, keeping %d events", queue.size());
            return;
        }
        while (!queue.isEmpty()) {
            List<EventDto> batch = queue.subList(0, Math.min(BATCH_SIZE, queue.size()));
            try {
                api.sendEvents(token, new ArrayList<EventDto>(batch));
            } catch (IOException e) {
                LogUtils.log("Sending events failed, keeping %d events: %s", queue.size(), e.getMessage());
                return;
            }
            if (settings.verbose()) {
                LogUtils.log("Sent %d events", batch.size());
            }
            batch.clear();
        }
    }

    void internalPurge() {
        queue.clear();
    }
}
