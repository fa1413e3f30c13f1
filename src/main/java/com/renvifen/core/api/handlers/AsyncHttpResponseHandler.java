package com.renvifen.core.api.handlers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIResponse;

/**
 * A handler that is given the raw response body instead of a parsed one.
 */
public class AsyncHttpResponseHandler extends TypedAsyncHttpResponseHandler<JsonElement> {

    public AsyncHttpResponseHandler() {
        super(new TypeToken<APIResponse<JsonElement>>() {
        });
    }

    /**
     * Keeps the body as it came; nothing is parsed, so any content reaches the handler.
     */
    @Override
    public APIResponse<JsonElement> parse(String content, Gson deserializer) {
        return new RawResponse(content);
    }

    @Override
    public void onSuccess(int statusCode, APIResponse<JsonElement> response) {
        onSuccess(statusCode, ((RawResponse) response).content);
    }

    @Override
    public void onFailure(APIResponse<JsonElement> response) {
        onFailure(response.getStatusCode(), ((RawResponse) response).content);
    }

    public void onSuccess(int statusCode, String content) {
        // no-op
    }

    public void onFailure(int statusCode, String content) {
        // no-op
    }

    private static class RawResponse extends APIResponse<JsonElement> {
        private final String content;

        RawResponse(String content) {
            this.content = content;
        }
    }
}
