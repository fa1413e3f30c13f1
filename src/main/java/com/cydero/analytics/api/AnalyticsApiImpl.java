/*
 * Talks to the analytics endpoint with blocking HttpURLConnection calls. Both public methods build
 * a JSON body holding the current properties from PropertiesProvider and send it through the
 * shared post helper. JSON errors become IOException, so callers handle one failure type.
 * SyncEventsController, for one, keeps a batch queued when sendEvents throws.
 */
package com.cydero.analytics.api;

import com.cydero.analytics.PropertiesProvider;
import com.cydero.analytics.Settings;
import com.cydero.analytics.model.EventDto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * JSON over HTTP: POST {endpoint}/devices answers {"token": ...}; POST {endpoint}/events takes
 * {"device_token", "properties", "events": [{"name", "timestamp", "sequence", "properties"}]}.
 * Both carry "Authorization: ApiKey <key>" and the device and profile properties.
 */
public class AnalyticsApiImpl implements AnalyticsApi {
    private final Settings settings;
    private final PropertiesProvider propertiesProvider;

    public AnalyticsApiImpl(Settings settings, PropertiesProvider propertiesProvider) {
        this.settings = settings;
        this.propertiesProvider = propertiesProvider;
    }

    @Override
    public String createDeviceToken() throws IOException {
        try {
            JSONObject body = new JSONObject();
            // Properties are read at call time, so the device registers with whatever profile
            // values are stored now.
            body.put("properties", new JSONObject(propertiesProvider.getProperties()));
            // A reply without a "token" string throws JSONException, which surfaces as
            // IOException.
            return new JSONObject(post("/devices", body)).getString("token");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void sendEvents(String deviceToken, List<EventDto> events) throws IOException {
        try {
            JSONArray array = new JSONArray();
            for (EventDto event : events) {
                JSONObject json = new JSONObject();
                json.put("name", event.name);
                // Timestamp and sequence come from the EventDto; SyncEventsController sets the
                // sequence when it queues the event.
                json.put("timestamp", event.timestamp);
                json.put("sequence", event.sequence);
                json.put("properties", new JSONObject(event.properties));
                array.put(json);
            }
            JSONObject body = new JSONObject();
            body.put("device_token", deviceToken);
            // Properties are read for each batch, so a profile change already stored reaches the
            // next send.
            body.put("properties", new JSONObject(propertiesProvider.getProperties()));
            body.put("events", array);
            // The reply body is read but not used; only the status decides success.
            post("/events", body);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private String post(String path, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(settings.endpoint() + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 15 seconds for connecting and for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Authorization", "ApiKey " + settings.apiKey());
            OutputStream out = connection.getOutputStream();
            // Encoded as UTF-8 to match the declared charset.
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            // Any status outside 200 to 299, such as 304 or 401, fails the call.
            if (status < 200 || status > 299) {
                throw new IOException("Analytics endpoint answered " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
            in.close();
            // Decoded as UTF-8 text for the JSON parser.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and whenever an exception is thrown.
            connection.disconnect();
        }
    }
}
