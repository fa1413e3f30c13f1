/*
 * Sends a batch of client events to the server as one POST DTO, asynchronously, but only when the
 * event analytics setting is enabled. An HTTP success calls onReportSuccess. A failure status or a
 * thrown error both call onReportFailure.
 */
package com.renvifen.core.util.analytics.datasource;

import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.AsyncHttpResponseHandler;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.util.List;

public class RenviFenAnalyticsDataSource {

    private static final String TAG = RenviFenAnalyticsDataSource.class.getCanonicalName();

    /**
     * The listener is only called when the setting is enabled, and it must then be non-null
     * because every callback uses it.
     */
    public static void reportEvents(List<ClientEvent> events, final ReportListener listener) {
        RenviFenAnalyticsPostRequestDto postDto = new RenviFenAnalyticsPostRequestDto(events);

        // When disabled, the events are dropped and the listener is never called.
        if (Settings.getMutableBoolean(R.bool.android_event_analytics_enabled)) {
            APIAsyncClient.run(postDto.toAPIRequest(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int httpStatus, String responseContent) {
                    listener.onReportSuccess();
                }

                @Override
                public void onFailure(int httpStatus, String responseContent) {
                    listener.onReportFailure();
                }

                @Override
                public void onError(Throwable throwable) {
                    listener.onReportFailure();
                }
            });
        }
    }

    /**
     * Package-private callback, used only within this package.
     */
    interface ReportListener {
        void onReportSuccess();

        void onReportFailure();
    }
}
