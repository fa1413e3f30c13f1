// Stand-in for Facebook SDK 3's Request (Graph API). Requests are answered, without network, from what
// the stand-in holds for an open session: "me" is the local identity; its friends, albums and app
// requests are empty lists; any other path is an error. Callbacks run later on the main thread.
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    private final Session session;
    private final String graphPath;
    private final Callback callback;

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
                case "me/friends":
                case "me/albums":
                case "me/apprequests":
                    return new Response(new JSONObject().put("data", new JSONArray()), null);
                default:
                    return new Response(null, "Unsupported get request: " + graphPath);
            }
        } catch (JSONException e) {
            return new Response(null, e.getMessage());
        }
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
