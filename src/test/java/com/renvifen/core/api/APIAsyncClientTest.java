/*
 * Runs APIAsyncClient against a JDK HttpServer on a free localhost port, checking what goes over
 * the wire and what reaches a typed handler. setUp stores a session token and points every users,
 * games and batch base URL at the server. handle records each request's method, path with query,
 * body and signature header into fields, then answers with the status and body the test set.
 * handler() writes the parsed response into success or failure and the completion status into
 * completedStatus. awaitResult polls these fields while idling the main looper, where callbacks
 * are delivered.
 */
package com.renvifen.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request path end to end against a local HTTP server: what is sent, and what the handler gets.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = APIAsyncClientTest.App.class)
public class APIAsyncClientTest {

    /** The app's statics without the start-up of its SDKs. */
    public static class App extends com.renvifen.core.Application {
        @Override
        public void onCreate() {
            // super.onCreate is not called; only these two statics are set.
            instance = this;
            applicationContext = this;
        }
    }

    static class Thing {
        @Expose
        String name;
        int value;
    }

    /** One exchange as the server saw it. */
    private String method;
    /**
     * Raw path, "?" and raw query joined; a request without a query would record "/path?null".
     */
    private String uri;
    private String body;
    private String signature;

    /**
     * Set by each test before its request; JUnit makes a new instance per test, so these start as
     * 0, null and false.
     */
    private int replyStatus;
    private String replyBody;
    private boolean replyEncrypted;

    private HttpServer server;

    /**
     * Both stay null until a callback fires; awaitResult stops on either one.
     */
    private APIResponse<Thing> success;
    private APIResponse<Thing> failure;
    private int completedStatus;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Config.initialize(RuntimeEnvironment.getApplication());
        // This token is what both the SessionToken query parameter and the signature carry, as
        // "token-1".
        Preferences.set(Preferences.SESSION_TOKEN, "token-1", true);
        Preferences.getInstance(true);

        // Port 0 lets the OS pick any free port, which is read back to build the base URL; backlog
        // 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Prod and test bases are both overwritten, so requests reach this server whichever one
        // the client picks.
        Config.WITH_BUDDIES_PROD_USERS_BASE = Config.WITH_BUDDIES_TEST_USERS_BASE = base;
        Config.WITH_BUDDIES_PROD_GAMES_BASE = Config.WITH_BUDDIES_TEST_GAMES_BASE = base;
        Config.WITH_BUDDIES_PROD_BATCH_BASE = Config.WITH_BUDDIES_TEST_BATCH_BASE = base;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        method = exchange.getRequestMethod();
        uri = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
        signature = exchange.getRequestHeaders().getFirst("X-RenviFen-Signature");
        // The request body is read in full before replying; for GET it is empty.
        body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        // replyBody must be set; the batch test replaces this handler since its reply depends on
        // the request.
        byte[] reply = replyBody.getBytes(StandardCharsets.UTF_8);
        if (replyEncrypted) {
            reply = encrypt(reply);
            exchange.getResponseHeaders().add("X-RenviFen-Encrypted", "true");
        }
        // Length counts the bytes actually sent, which after encryption means the Base64 text.
        exchange.sendResponseHeaders(replyStatus, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private TypedAsyncHttpResponseHandler<Thing> handler() {
        TypedAsyncHttpResponseHandler<Thing> handler = new TypedAsyncHttpResponseHandler<Thing>(new TypeToken<APIResponse<Thing>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<Thing> response) {
                success = response;
            }

            @Override
            public void onFailure(APIResponse<Thing> response) {
                failure = response;
            }

            @Override
            public void onError(Throwable e) {
                // No test expects a transport error, so one is raised as an assertion error.
                throw new AssertionError(e);
            }
        };
        handler.setOnCompleteListener(new com.renvifen.core.api.interfaces.OnCompleteListener() {
            @Override
            public void onSuccess() {
                // The success callback carries no status, so 200 is recorded for it.
                completedStatus = 200;
            }

            @Override
            public void onFailure(int statusCode) {
                completedStatus = statusCode;
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
        return handler;
    }

    private void awaitResult() throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds; on timeout it returns quietly and the
        // asserts then fail on null fields.
        for (int i = 0; i < 500 && success == null && failure == null; i++) {
            Thread.sleep(10);
            // Responses come in on a network thread and are posted to the main looper; idling runs
            // those posts so the handler fires.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void postSendsSignedBodyAndParsesTypedData() throws Exception {
        replyStatus = 200;
        replyBody = "{\"Data\":{\"Name\":\"back\",\"Value\":7}}";
        Thing thing = new Thing();
        thing.name = "sent";

        APIAsyncClient.run(new APIRequest(HttpMethod.POST, "/v2/things", thing), handler());
        awaitResult();

        assertEquals("POST", method);
        assertTrue(uri, uri.startsWith("/v2/things?"));
        assertTrue(uri, uri.contains("SessionToken=token-1"));
        assertTrue(uri, uri.contains("&c_nonce="));
        // Only the exposed field is sent, under the key Name.
        assertEquals("{\"Name\":\"sent\"}", body);
        // Signature is the SHA-256 hex of token, path with query and body; the nonce changes per
        // request, so the expected value is built from the recorded uri.
        assertEquals(sha256Hex("token-1" + uri + body), signature);
        assertEquals(7, success.getData().value);
        assertEquals("back", success.getData().name);
        assertEquals(200, success.getStatusCode());
        assertNull(failure);
    }

    @Test
    public void getSendsParamsInQueryAndSignsEmptyBody() throws Exception {
        replyStatus = 200;
        replyBody = "{\"Data\":{\"Value\":1}}";
        Thing thing = new Thing();
        thing.name = "a b&c=d";

        APIAsyncClient.run(new APIRequest(HttpMethod.GET, "/v2/things", thing), handler());
        awaitResult();

        assertEquals("GET", method);
        // The value is escaped, a space as %20.
        assertTrue(uri, uri.endsWith("&Name=a%20b%26c%3Dd&"));
        assertEquals("", body);
        // A GET has no body, so its signature covers only token and uri.
        assertEquals(sha256Hex("token-1" + uri), signature);
        assertEquals(1, success.getData().value);
    }

    @Test
    public void errorStatusBecomesApiError() throws Exception {
        replyStatus = 409;
        replyBody = "{\"Error\":{\"Code\":666,\"Message\":\"Conflict\",\"HttpCode\":409}}";

        // A DELETE without a payload; the 409 reply must reach onFailure, not onSuccess.
        APIAsyncClient.run(new APIRequest(HttpMethod.DELETE, "/v2/things/1"), handler());
        awaitResult();

        assertNull(success);
        assertNotNull(failure.getError());
        // Code and message come from the Error object in the body, while the status comes from the
        // HTTP reply; both are 409 here.
        assertEquals(666, failure.getError().getCode());
        assertEquals("Conflict", failure.getErrorMessage());
        assertEquals(409, failure.getError().getHttpCode());
        assertEquals(409, failure.getStatusCode());
        // The completion listener is told the same 409 status.
        assertEquals(409, completedStatus);
    }

    @Test
    public void encryptedResponseIsDecrypted() throws Exception {
        replyStatus = 200;
        // handle then encrypts the body and adds the encrypted header to the reply.
        replyEncrypted = true;
        replyBody = "{\"Data\":{\"Name\":\"secret\",\"Value\":3}}";
        APIRequest request = new APIRequest(HttpMethod.GET, "/v2/games/9");
        request.setEncrypted(true);

        APIAsyncClient.run(request, handler());
        awaitResult();

        // The encrypted flag on the request shows up as encrypted=true in its query.
        assertTrue(uri, uri.contains("&encrypted=true"));
        assertEquals("secret", success.getData().name);
        assertEquals(3, success.getData().value);
    }

    @Test
    public void lowModeGoesThroughBatchAndGetsItsElement() throws Exception {
        replyStatus = 200;
        // The element key is only known once the batch arrives, so the reply is built from it.
        replyBody = null;
        server.removeContext("/");
        server.createContext("/", exchange -> {
            String sent = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            // The batch body holds a Requests object keyed by element id; the single element's key
            // is echoed so the client can match its response.
            JsonObject requests = com.google.gson.JsonParser.parseString(sent).getAsJsonObject().getAsJsonObject("Requests");
            Map.Entry<String, com.google.gson.JsonElement> element = requests.entrySet().iterator().next();
            JsonObject reply = new JsonObject();
            JsonObject responses = new JsonObject();
            JsonObject response = new JsonObject();
            response.addProperty("HttpStatusCode", 200);
            // Content is the element's reply body as a JSON string inside the batch JSON.
            response.addProperty("Content", "{\"Data\":{\"Value\":5}}");
            responses.add(element.getKey(), response);
            reply.add("Responses", responses);
            method = exchange.getRequestMethod();
            uri = exchange.getRequestURI().getRawPath();
            // Only the element is kept as body, so the asserts below inspect one request rather
            // than the whole batch.
            body = element.getValue().toString();
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        APIRequest request = new APIRequest(HttpMethod.POST, "/v2/things", new Thing());
        request.setRequestMode(RequestMode.LOW);

        APIAsyncClient.run(request, handler());
        awaitResult();

        assertEquals("POST", method);
        // LOW mode sends the request to /batch on the batch base instead of to its own path.
        assertEquals("/batch", uri);
        assertTrue(body, body.contains("\"Method\":\"POST\""));
        assertTrue(body, body.contains("/v2/things\""));
        // The element's Body is a JSON string; a Thing with no name serializes to {}.
        assertTrue(body, body.contains("\"Body\":\"{}\""));
        assertEquals(5, success.getData().value);

        // A GET's params follow a '?' in its element's URL.
        success = null;
        // success was cleared just above, so awaitResult waits for this second reply; failure is
        // still null from the first.
        Thing thing = new Thing();
        thing.name = "x";
        request = new APIRequest(HttpMethod.GET, "/v2/things", thing);
        request.setRequestMode(RequestMode.LOW);
        APIAsyncClient.run(request, handler());
        awaitResult();
        // A GET element puts its params in its URL after '?', each followed by '&', then the
        // closing quote.
        assertTrue(body, body.contains("/v2/things?Name=x&\""));
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha256Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Formatter treats a negative Byte as unsigned, so -1 prints as "ff" and every byte
            // gives two hex digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The server's side of the response encryption. */
    private static byte[] encrypt(byte[] plain) throws java.io.IOException {
        try {
            // The AES key is the SHA-256 of KEY then SALT, 32 bytes, so AES-256.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(Config.KEY);
            digest.update(Config.SALT);
            byte[] iv = new byte[16];
            // A fresh random 16-byte IV per reply is placed before the ciphertext. A 40-byte body
            // pads to 48 bytes, 64 with the IV, and 88 characters in Base64.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest.digest(), "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain);
            byte[] all = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
            return Base64.getEncoder().encode(all);
        } catch (java.security.GeneralSecurityException e) {
            // Wrapped as IOException so handle's throws clause can carry it.
            throw new java.io.IOException(e);
        }
    }
}
