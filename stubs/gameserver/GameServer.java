// Stand-in for the game's servers: the users, games and batch API the app signs its calls to,
// the analytics and A/B endpoints, and the downloadable content files. One small HTTP server on
// 127.0.0.1 that keeps everything in memory, so the app's own code runs on this machine.
// GameServer.start() and GameServer.stop() run it inside a test; main() serves until killed.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.signature.Signature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The HTTP side: a plain socket server (the JDK's com.sun.net.httpserver refuses request lines
 * with the unescaped '{', '"' and '[' the app puts in GET queries), a router of method and path
 * pattern to handler, the response envelope, the signature check and the response encryption.
 */
public final class GameServer {
    /** The port the app's settings name (res/values/strings.xml, WITH_BUDDIES_*_BASE). */
    public static final int PORT = 18080;
    static final String BASE = "http://127.0.0.1:" + PORT;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static GameServer running;

    private final ServerSocket socket;
    private final Thread acceptor;
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "game-server");
        t.setDaemon(true);
        return t;
    });
    private final List<Route> routes = new ArrayList<>();
    final World world = new World();
    private final Games games = new Games(world);

    private GameServer() throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        world.routes(this);
        games.routes(this);
        extraRoutes();
        acceptor = new Thread(this::accept, "game-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the stand-in with fresh state; does nothing if it is already running. */
    public static synchronized void start() throws IOException {
        if (running == null) {
            running = new GameServer();
        }
    }

    public static synchronized void stop() {
        if (running != null) {
            try {
                running.socket.close();
            } catch (IOException ignored) {
            }
            running.workers.shutdownNow();
            running = null;
        }
    }

    /**
     * What the analytics endpoints (/analytics/*, /v3/events, /v3/installs) and the A/B endpoint
     * received, as "METHOD path body" lines.
     */
    public static synchronized List<String> received() {
        return running == null ? Collections.<String>emptyList() : new ArrayList<>(running.world.received);
    }

    /** Ends the running biggest winner season now, as its end date would, and starts the next. */
    public static synchronized void endSeason() {
        running.world.endSeason();
    }

    /** Ends a tournament now, as its end time would. */
    public static synchronized void endTournament(String id) {
        running.world.endTournament(id);
    }

    /**
     * A stand-in player starts a game with the named player and plays its first turn, as another
     * player's challenge would; returns the game's id.
     */
    public static synchronized String challenge(String name) {
        synchronized (running.world) {
            return String.valueOf(running.games.challenge(running.world.byName(name)));
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Game server stand-in listening on " + BASE);
        running.acceptor.join();
    }

    // region routing

    interface Handler {
        Object handle(Req req);
    }

    /** An API error: the HTTP status, the API code and message, and optional data. */
    static final class Fail extends RuntimeException {
        final int http;
        final int code;
        final Object data;

        Fail(int http, int code, String message) {
            this(http, code, message, null);
        }

        Fail(int http, int code, String message, Object data) {
            super(message);
            this.http = http;
            this.code = code;
            this.data = data;
        }
    }

    /** A finished HTTP answer, for routes outside the API envelope. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        boolean encrypted;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;
        final boolean api;

        Route(String method, String pattern, Handler handler, boolean api) {
            this.method = method;
            this.pattern = Pattern.compile("^" + pattern.replace("{}", "([^/]+)") + "/?$", Pattern.CASE_INSENSITIVE);
            this.handler = handler;
            this.api = api;
        }
    }

    /** An API route: "{}" in the pattern matches one path segment, passed on as an argument. */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler, true));
    }

    private void raw(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler, false));
    }

    // endregion

    // region transport

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                try {
                    workers.execute(() -> serve(client));
                } catch (RejectedExecutionException e) {
                    // stop() came first: the caller is told at once rather than left to time out.
                    client.close();
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0) {
                return;
            }
            // The target can hold spaces the client did not escape, so it runs to the last space.
            String method = line.substring(0, line.indexOf(' '));
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                }
            }
            byte[] body = readN(in, Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            Reply reply = handle(method, target, headers, body);
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(reply.status).append(reply.status < 400 ? " OK" : " Error")
                    .append("\r\nContent-Type: ").append(reply.type)
                    .append("\r\nContent-Length: ").append(reply.body.length)
                    .append("\r\nConnection: close\r\n");
            if (reply.encrypted) {
                head.append("X-RenviFen-Encrypted: true\r\n");
            }
            OutputStream out = c.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            out.write(reply.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.err.println("game server: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString("UTF-8");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] body = new byte[n];
        for (int read = 0, r; read < n && (r = in.read(body, read, n - read)) > 0; read += r) {
        }
        return body;
    }

    // endregion

    // region dispatch

    private Reply handle(String method, String target, Map<String, String> headers, byte[] body) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));
        Route route = find(method, path);
        if (route != null && !route.api) {
            return (Reply) route.handler.handle(new Req(method, path, args(route, path), query, body, null));
        }
        boolean encrypt = "true".equalsIgnoreCase(query.get("encrypted"));
        String token = query.getOrDefault("SessionToken", "");
        String signature = headers.get("X-RenviFen-Signature");
        // Calls carrying a file are the only ones the client leaves unsigned.
        boolean signed = signature == null ? "application/octet-stream".equals(headers.get("Content-Type"))
                : signature.equals(Signature.getSignature(token, target, new String(body, StandardCharsets.UTF_8)));
        if (!signed) {
            return envelope(new Fail(401, 1001, "Bad request signature"), encrypt);
        }
        Account user = world.session(token);
        if ("/batch".equalsIgnoreCase(path)) {
            return batch(body, user);
        }
        return api(method, path, query, body, user, encrypt);
    }

    private Reply api(String method, String path, Map<String, String> query, byte[] body, Account user, boolean encrypt) {
        Route route = find(method, path);
        try {
            if (route == null) {
                throw new Fail(404, 404, "No endpoint " + method + " " + path);
            }
            Object data;
            synchronized (world) {
                data = route.handler.handle(new Req(method, path, args(route, path), query, body, user));
            }
            return json(200, m("Data", data), encrypt);
        } catch (Fail f) {
            return envelope(f, encrypt);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return envelope(new Fail(500, 500, String.valueOf(e)), encrypt);
        }
    }

    /**
     * Runs each element of a batch as its own call, under the batch's session, an element after
     * the one it depends on. The answer is {"Responses": {id: {HttpStatusCode, Content}}}.
     */
    private Reply batch(byte[] body, Account user) {
        JsonObject batch = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> shared = parseQuery(Req.str(batch, "QueryString"));
        Map<String, JsonObject> pending = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : Req.obj(batch, "Requests").entrySet()) {
            pending.put(e.getKey(), e.getValue().getAsJsonObject());
        }
        Map<String, Object> responses = new LinkedHashMap<>();
        while (!pending.isEmpty()) {
            String next = pending.keySet().iterator().next();
            for (Map.Entry<String, JsonObject> e : pending.entrySet()) {
                if (!pending.containsKey(String.valueOf(Req.str(e.getValue(), "DependsOn")))) {
                    next = e.getKey();
                    break;
                }
            }
            JsonObject element = pending.remove(next);
            String url = Req.str(element, "Url");
            String target = url.substring(url.indexOf('/', url.indexOf("://") + 3));
            int split = target.indexOf('?') >= 0 ? target.indexOf('?') : target.indexOf('&');
            Map<String, String> query = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            query.putAll(shared);
            if (split >= 0) {
                query.putAll(parseQuery(target.substring(split + 1)));
            }
            String elementBody = Req.str(element, "Body");
            Reply reply = api(Req.str(element, "Method"), split < 0 ? target : target.substring(0, split), query,
                    elementBody == null ? new byte[0] : elementBody.getBytes(StandardCharsets.UTF_8), user, false);
            responses.put(next, m("HttpStatusCode", reply.status, "Content", new String(reply.body, StandardCharsets.UTF_8)));
        }
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(m("Responses", responses)).getBytes(StandardCharsets.UTF_8));
    }

    private Route find(String method, String path) {
        for (Route route : routes) {
            if (route.method.equalsIgnoreCase(method) && route.pattern.matcher(path).matches()) {
                return route;
            }
        }
        return null;
    }

    private static String[] args(Route route, String path) {
        Matcher matcher = route.pattern.matcher(path);
        matcher.matches();
        String[] args = new String[matcher.groupCount()];
        for (int i = 0; i < args.length; i++) {
            args[i] = matcher.group(i + 1);
        }
        return args;
    }

    /** Keys are matched without regard to case; '+' stays '+', as the client does not escape. */
    static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    String value = pair.substring(eq + 1);
                    try {
                        value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
                    } catch (Exception keepRaw) {
                        // a lone '%' is sent as it is
                    }
                    map.put(pair.substring(0, eq), value);
                }
            }
        }
        return map;
    }

    private static Reply envelope(Fail f, boolean encrypt) {
        return json(f.http, m("Data", f.data, "Error", m("Code", f.code, "Message", f.getMessage(), "HttpCode", f.http)), encrypt);
    }

    private static Reply json(int status, Object value, boolean encrypt) {
        byte[] body = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
        Reply reply = new Reply(status, "application/json; charset=utf-8", encrypt ? encrypt(body) : body);
        reply.encrypted = encrypt;
        return reply;
    }

    /** What AESDecrypt undoes: Base64 of a random IV and AES/CBC of the body, key SHA-256(KEY+SALT). */
    private static byte[] encrypt(byte[] plain) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(Config.KEY);
            digest.update(Config.SALT);
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest.digest(), "AES"), new IvParameterSpec(iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] all = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(sealed, 0, all, iv.length, sealed.length);
            return Base64.getEncoder().encode(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region analytics, A/B, files

    private void extraRoutes() {
        raw("POST", "/analytics/devices", req -> {
            world.received.add("POST " + req.path + " " + new String(req.bytes, StandardCharsets.UTF_8));
            return jsonReply(m("token", UUID.randomUUID().toString()));
        });
        raw("POST", "/analytics/events", req -> {
            world.received.add("POST " + req.path + " " + new String(req.bytes, StandardCharsets.UTF_8));
            return jsonReply(m());
        });
        raw("GET", "/ab/enrollments/{}", req -> {
            world.received.add("GET " + req.path);
            return jsonReply(m("enrollmentNames", m(), "values", m()));
        });
        raw("GET", "/content/{}", req -> {
            byte[] file = world.contentFile(req.arg(0));
            return file == null ? new Reply(404, "text/plain", new byte[0])
                    : new Reply(200, req.arg(0).endsWith(".zip") ? "application/zip" : "image/png", file);
        });
        raw("GET", "/pictures/{}", req -> {
            byte[] picture = world.picture(req.arg(0));
            return picture == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "image/jpeg", picture);
        });
        // The pages the app's settings link to (help, terms, privacy, maintenance, social).
        raw("GET", "/(help|terms|privacy|maintenance|social|store)(/.*)?", req -> new Reply(200, "text/html; charset=utf-8",
                ("<html><body><p>" + req.path + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
    }

    private static Reply jsonReply(Object value) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    // endregion

    /** An ordered map of the given keys and values; null values are left out of the JSON. */
    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A date in the \/Date(ms)\/ form JsonParser reads. */
    static String date(Date date) {
        return date == null ? null : "/Date(" + date.getTime() + ")/";
    }
}
