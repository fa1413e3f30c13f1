/*
 * Keeps the device token under "device_token" in a repository and fetches it from the analytics
 * API when it is absent. getDeviceToken only reads the store. retrieveDeviceToken queues a task
 * that calls the api only if the store is still empty, then reports the outcome to the listener on
 * the executor's thread.
 */
package com.cydero.analytics;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.util.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Retrievals run one at a time on their own thread, so overlapping requests fetch one token.
 */
class DeviceTokenProviderImpl implements DeviceTokenProvider {
    private static final String KEY = "device_token";
    private final DataRepository repository;
    /**
     * One worker thread: tasks run in submission order, never in parallel.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    DeviceTokenProviderImpl(DataRepository repository) {
        this.repository = repository;
    }

    @Override
    public String getDeviceToken() {
        return repository.get(KEY);
    }

    @Override
    public void retrieveDeviceToken(final AnalyticsApi api, final DeviceTokenListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Read inside the task, so a request queued behind one that just stored a token
                // finds it and skips the api.
                String token = getDeviceToken();
                try {
                    if (token == null) {
                        token = api.createDeviceToken();
                        repository.set(KEY, token);
                        LogUtils.log("Device token retrieved");
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    if (listener != null) {
                        listener.onDeviceTokenFailed(e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onDeviceTokenRetrieved(token);
                }
            }
        });
    }
}
