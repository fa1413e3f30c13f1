package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One call as a handler sees it: the path arguments, the query, the JSON body and the account of
 * the session it was made in.
 */
final class Req {
    final String method;
    final String path;
    final String[] args;
    final Map<String, String> query;
    final byte[] bytes;
    final JsonObject body;
    private final Account user;

    Req(String method, String path, String[] args, Map<String, String> query, byte[] bytes, Account user) {
        this.method = method;
        this.path = path;
        this.args = args;
        this.query = query;
        this.bytes = bytes;
        this.user = user;
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        this.body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    /** The session's account; a call that needs one fails without it. */
    Account user() {
        if (user == null) {
            throw new GameServer.Fail(401, 1002, "No valid session");
        }
        return user;
    }

    String arg(int i) {
        return args[i];
    }

    long argLong(int i) {
        try {
            return Long.parseLong(args[i]);
        } catch (NumberFormatException e) {
            throw new GameServer.Fail(404, 404, "No such id " + args[i]);
        }
    }

    String q(String key) {
        return query.get(key);
    }

    JsonElement e(String key) {
        return get(body, key);
    }

    String s(String key) {
        return str(body, key);
    }

    long l(String key) {
        JsonElement e = e(key);
        return e == null ? 0 : e.getAsLong();
    }

    boolean b(String key) {
        JsonElement e = e(key);
        return e != null && e.getAsBoolean();
    }

    /** A member by name, matched without regard to case; null for a missing or JSON null one. */
    static JsonElement get(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(key)) {
                    e = entry.getValue();
                }
            }
        }
        return e == null || e.isJsonNull() ? null : e;
    }

    static String str(JsonObject object, String key) {
        JsonElement e = get(object, key);
        return e == null ? null : e.getAsString();
    }

    static JsonObject obj(JsonObject object, String key) {
        JsonElement e = get(object, key);
        return e == null ? new JsonObject() : e.getAsJsonObject();
    }
}
