package com.renvifen.core.util.opens;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.Preferences;

/**
 * Tells the server the app was opened and keeps the session id it returns.
 */
public class OpensManager {
    private static boolean opened;

    /**
     * @param force send even if an open already succeeded in this process
     */
    public static void open(boolean force) {
        if (opened && !force) {
            return;
        }
        APIAsyncClient.run(new OpenCreateRequest(), new TypedAsyncHttpResponseHandler<OpenCreateResponse>(new TypeToken<APIResponse<OpenCreateResponse>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<OpenCreateResponse> response) {
                if (response.getData() != null) {
                    opened = true;
                    Preferences.set(Application.getContext(), response.getData());
                }
            }
        });
    }
}
