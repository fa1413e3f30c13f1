// Stand-in for Facebook SDK 3's Request (Graph API). Requests are answered, without network, from what
// the stand-in holds for an open session: "me" is the local identity; its friends and app requests
// are empty lists; its one album holds one photo, a file in the app's cache; any other path is an
// error. Callbacks run later on the main thread.
package com.facebook;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Request {
    private final Session session;
    private final String graphPath;
    private final Callback callback;

    /**
     * The parameters and the HTTP method are dropped in this stub, so only the path picks the
     * answer. The SDK sends both with the request.
     */
    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                GraphObject user = response.getGraphObject();
                callback.onCompleted(user == null ? null : GraphObject.Factory.create(user.getInnerJSONObject(), GraphUser.class), response);
            }
        });
    }

    public void executeAsync() {
        // This stub builds the whole answer on the calling thread before returning, including
        // writing the photo file for an album request, and posts only the callback. The SDK runs
        // the request on a background task.
        final Response response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private Response answer() {
        if (session == null || !session.isOpened()) {
            return new Response(null, "An active access token must be used to query information about the current user.");
        }
        try {
            switch (graphPath) {
                case "me":
                    Context context = session.context;
                    return new Response(new JSONObject().put("id", Session.userId(context)).put("name", "Local Player")
                            .put("first_name", "Local").put("last_name", "Player"), null);
                case "me/albums":
                    return new Response(new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", "local-album")
                            .put("name", "Profile Pictures").put("count", 1).put("updated_time", UPDATED))), null);
                case "local-album/photos":
                    String photo = Uri.fromFile(photo(session.context)).toString();
                    return new Response(new JSONObject().put("data", new JSONArray().put(new JSONObject().put("picture", photo)
                            .put("updated_time", UPDATED).put("images", new JSONArray().put(new JSONObject().put("source", photo).put("width", 1))))), null);
                case "me/friends":
                case "me/apprequests":
                    return new Response(new JSONObject().put("data", new JSONArray()), null);
                default:
                    return new Response(null, "Unsupported get request: " + graphPath);
            }
        } catch (JSONException | IOException e) {
            return new Response(null, e.getMessage());
        }
    }

    private static final String UPDATED = "2020-01-01T00:00:00+0000";

    /** The album's photo: a one-pixel PNG written to the app's cache. */
    private static File photo(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "facebook-local-photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT));
        }
        return file;
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
