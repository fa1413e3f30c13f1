/*
 * Moves the work of SyncEventsController onto a dedicated HandlerThread. queue and flush only post
 * messages, and the handler calls the delegate's internal methods one at a time in posting order.
 * The init message is posted from the constructor, so it is handled before any queue or flush
 * message.
 */
package com.cydero.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.model.EventDto;

class AsyncEventsController implements EventsController {
    private final SyncEventsController delegate;

    private final EventsHandler eventsHandler;

    public AsyncEventsController(Settings settings, DeviceTokenProvider deviceTokenProvider, AnalyticsApi api, DeviceStatus deviceStatus, SequenceCounter sequenceCounter) {
        delegate = new SyncEventsController(settings, deviceTokenProvider, api, deviceStatus, sequenceCounter);

        HandlerThread handlerThread = new HandlerThread("TitanLooper");
        handlerThread.start();
        Looper internalLooper = handlerThread.getLooper();
        eventsHandler = new EventsHandler(internalLooper);
        // Posted before the constructor returns, so it comes ahead of every message a caller can
        // send.
        eventsHandler.obtainMessage(666).sendToTarget();
    }

    @Override
    public void queue(EventDto eventDto) {
        // A null event is still posted; the handler drops it.
        eventsHandler.obtainMessage(420, eventDto).sendToTarget();
    }

    @Override
    public synchronized void flush() {
        eventsHandler.obtainMessage(777).sendToTarget();
    }

    private final class EventsHandler extends Handler {

        public EventsHandler(Looper internalLooper) {
            super(internalLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes without a case are ignored. Each case runs on the handler's looper thread, so
            // after construction the delegate is touched from that thread alone.
            switch (msg.what) {
                case 420:
                    EventDto eventDto = (EventDto) msg.obj;
                    if (eventDto != null) {
                        delegate.internalQueue(eventDto);
                    }
                    break;
                case 666:
                    delegate.internalInit();
                    break;
                case 777:
                    delegate.internalFlush();
                    break;
                case 888:
                    delegate.internalPurge();
                    break;
            }
        }
    }
}
