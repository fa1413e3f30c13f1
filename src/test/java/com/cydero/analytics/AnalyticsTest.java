/*
 * Runs a local HTTP server with two endpoints: a device endpoint that returns a token, and an
 * events endpoint that records each posted batch and answers with a status the test can change. A
 * separately built Analytics client queues two events and flushes while the server answers 500,
 * then flushes again at 200. The test checks that the second batch repeats the same events with
 * the token and API key, and that a third flush sends nothing. Handler threads and the test thread
 * share state through a blocking queue and volatile fields.
 */
package com.cydero.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.model.EventDto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AnalyticsTest {
    /**
     * Filled on the server's handler thread and drained by timed polls, which also let the test
     * wait for each asynchronous flush.
     */
    private final BlockingQueue<JSONObject> batches = new LinkedBlockingQueue<>();
    /**
     * Starts at 500 so the first flush is refused; volatile so the handler thread sees the test's
     * later change to 200.
     */
    private volatile int eventsStatus = 500;
    private volatile String authorization;

    @Test
    public void queuedEventsReachTheEndpointAsOneBatchAndStayQueuedWhileItFails() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress to build the
        // endpoint.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/analytics/devices", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, 200, "{\"token\":\"device-1\"}");
            }
        });
        server.createContext("/analytics/events", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Read once, before the body is parsed, so one exchange answers with one status
                // even if the test changes it meanwhile.
                int status = eventsStatus;
                authorization = exchange.getRequestHeaders().getFirst("Authorization");
                try {
                    // The \A delimiter makes the scanner return the whole body as one token; any
                    // parse failure is rethrown as IOException, the only checked type handle may
                    // throw.
                    batches.add(new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()));
                } catch (Exception e) {
                    throw new IOException(e);
                }
                respond(exchange, status, "{}");
            }
        });
        server.start();
        try {
            // A fresh instance, so that no Analytics initialized elsewhere in this JVM is reused.
            Analytics analytics = new Analytics.Builder()
                    .withSettings(new TestSettings("http://127.0.0.1:" + server.getAddress().getPort() + "/analytics"))
                    .build(RuntimeEnvironment.getApplication());
            analytics.queueEvent(new EventDto("level_up", Collections.<String, Object>singletonMap("level", "2")));
            analytics.queueEvent(new EventDto("custom", Collections.<String, Object>singletonMap("score", 250)));
            // Without a device token the flush first fetches one, then sends.
            analytics.flushEvents();
            // Waits up to 10 seconds; a null result means no batch arrived and fails the next
            // line.
            JSONObject refused = batches.poll(10, TimeUnit.SECONDS);
            assertNotNull(refused);

            // The token from the device endpoint is kept although the events post was refused.
            assertEquals("device-1", analytics.getDeviceToken());
            eventsStatus = 200;
            analytics.flushEvents();
            JSONObject accepted = batches.poll(10, TimeUnit.SECONDS);
            assertNotNull(accepted);
            assertEquals("ApiKey key-1", authorization);
            assertEquals("device-1", accepted.getString("device_token"));
            // Identical events text shows that the refused batch stayed queued, unchanged and in
            // order.
            assertEquals(refused.getJSONArray("events").toString(), accepted.getJSONArray("events").toString());
            JSONArray events = accepted.getJSONArray("events");
            assertEquals(2, events.length());
            assertEquals("level_up", events.getJSONObject(0).getString("name"));
            // The string "2" stays a string and the number 250 stays a number in the JSON.
            assertEquals("2", events.getJSONObject(0).getJSONObject("properties").getString("level"));
            assertEquals(250, events.getJSONObject(1).getJSONObject("properties").getInt("score"));
            // Sequence values rise in queue order.
            assertTrue(events.getJSONObject(0).getLong("sequence") < events.getJSONObject(1).getLong("sequence"));

            // Once accepted, the events are gone from the queue.
            analytics.flushEvents();
            // With the queue empty, the flush posts nothing within one second.
            assertNull(batches.poll(1, TimeUnit.SECONDS));
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // Declaring the exact byte length sends a fixed-length body instead of a chunked one.
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Points every endpoint at the local server and fixes the API key that the test later expects
     * as "ApiKey key-1".
     */
    private static class TestSettings implements Settings {
        private final String endpoint;

        TestSettings(String endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        public String apiKey() {
            return "key-1";
        }

        @Override
        public String endpoint() {
            return endpoint;
        }

        @Override
        public String abTestingEndpoint() {
            return endpoint;
        }

        @Override
        public int abTestingFetchTimeoutMillis() {
            return 1000;
        }

        @Override
        public long getFlushInterval() {
            return 60000;
        }

        @Override
        public boolean verbose() {
            return false;
        }

        @Override
        public BuildType getBuildType() {
            return BuildType.PRODUCTION;
        }

        @Override
        public Logger logger() {
            return null;
        }
    }
}
