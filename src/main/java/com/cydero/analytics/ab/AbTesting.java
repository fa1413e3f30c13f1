/*
 * Fetches A/B test enrollment values over HTTP and delivers them to an AbTestValuesListener as a
 * string map. getInstance returns one lazily built instance once Analytics is initialized, and
 * otherwise a stub that only reports an error. The constructor shares one JsonConverter between
 * the REST client and an EnrollmentCacheController, which backs the ETag-aware client. Values from
 * successful responses, and from the cached body after a failure, all merge into one map.
 */
package com.cydero.analytics.ab;

import android.util.Log;

import com.cydero.analytics.Analytics;
import com.cydero.analytics.Settings;
import com.cydero.analytics.util.LogUtils;
import com.cydero.analytics.util.PrimitiveDictionary;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.Response;
import retrofit.converter.Converter;

public class AbTesting {
    private static AbTesting instance;

    /**
     * Accumulates values across calls: putAll only adds or overwrites keys, so a key missing from
     * a newer response keeps its older value.
     */
    private final Map<String, String> cachedValues = new HashMap<String, String>();
    private final RestPuckApi restPuckApi;
    private final EnrollmentCacheController cacheController;

    public static AbTesting getInstance() {
        final AbTesting instance;
        // Before initialization a new stub is built on each call and never stored, so a call made
        // after initialization still creates the real singleton.
        if (!Analytics.isInitialized()) {
            Log.e(AbTesting.class.getSimpleName(), "Analytics not initialized prior to invocation of AbTesting");
            instance = new AbTesting(false) {
                public void getEnrollmentsValues(AbTestValuesListener abTestValuesListener) {
                    abTestValuesListener.onError("Not initialized!");
                }
            };
        } else {
            if (AbTesting.instance == null) {
                AbTesting.instance = new AbTesting();
            }
            instance = AbTesting.instance;
        }
        return instance;
    }

    /**
     * The flag is ignored and both fields stay null, so on such an instance only the stub's
     * override of getEnrollmentsValues may run.
     */
    private AbTesting(boolean initialized) {
        restPuckApi = null;
        cacheController = null;
    }

    public AbTesting() {
        final Analytics analytics = Analytics.getInstance();
        final Settings settings = analytics.getSettings();
        final Converter converter = new JsonConverter();

        cacheController = new EnrollmentCacheController(analytics.repository(), converter);
        final Client client = new ETagAwareClient(settings.abTestingFetchTimeoutMillis(), cacheController);
        restPuckApi = new RestAdapter.Builder()
                .setEndpoint(settings.abTestingEndpoint())
                .setLogLevel(settings.verbose() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.BASIC)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        LogUtils.log(msg);
                    }
                })
                .setConverter(converter)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Runs on every request, so the API key is read from settings each time
                        // rather than once when the adapter is built.
                        request.addHeader("Authorization", "ApiKey " + settings.apiKey());
                    }
                })
                .setClient(client)
                .build()
                .create(RestPuckApi.class);
    }

    public void getEnrollmentsValues(final AbTestValuesListener abTestValuesListener) {
        final Callback<EnrollmentResponse> responseCallback = new Callback<EnrollmentResponse>() {
            @Override
            public void success(EnrollmentResponse enrollments, Response response) {
                if (enrollments.values == null) {
                    abTestValuesListener.onError("Response was null");
                } else {
                    cachedValues.putAll(primitiveDictionaryToMap(enrollments.values));

                    // The listener gets the shared cachedValues map itself, not a copy, so it also
                    // holds keys from earlier responses or from the cache.
                    abTestValuesListener.onValuesReceived(cachedValues);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // The cause's message takes priority over the RetrofitError's own; if neither has
                // one, "Unknown error" is reported.
                String errorMsg = null;
                if (error != null ) {
                    Throwable cause = error.getCause();
                    if (cause != null && cause.getMessage() != null) {
                        errorMsg = cause.getMessage();
                    } else if (error.getMessage() != null) {
                        errorMsg = error.getMessage();
                    }
                }

                abTestValuesListener.onError(
                    errorMsg == null ? "Unknown error" : errorMsg
                );

                // Runs after onError, so this listener never sees the cached values; they appear
                // only in the map passed on a later success.
                cachedValues.putAll(cacheController.getCachedValues());
            }
        };
        //noinspection ConstantConditions
        String token = Analytics.getInstance().getDeviceToken();
        // A missing device token is replaced by a fixed placeholder, so the request is still sent.
        if (token == null) {
            token = "NO_DEVICE_TOKEN";
        }
        restPuckApi.enrollments(token, responseCallback);
    }

    /**
     * Converts through getString, which uses String.valueOf, so a stored null becomes the text
     * "null" rather than being skipped.
     */
    private Map<String, String> primitiveDictionaryToMap(PrimitiveDictionary dictionary) {
        HashMap<String, String> values = new HashMap<String, String>();
        Set<String> keys = dictionary.keySet();
        for (String k : keys) {
            values.put(k, dictionary.getString(k));
        }
        return values;
    }
}
