// Stand-in for Facebook SDK 3's Response: a Graph request's object, or its error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(JSONObject json, String errorMessage) {
        graphObject = json == null ? null : GraphObject.Factory.create(json);
        error = errorMessage == null ? null : new FacebookRequestError(errorMessage);
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
