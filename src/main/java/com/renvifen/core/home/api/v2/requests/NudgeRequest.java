/*
 * Builds the POST request to the given game's nudges path, with no body, and routes it to the
 * games server through the GAMES server affinity.
 */
package com.renvifen.core.home.api.v2.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

import java.util.Locale;

public class NudgeRequest extends APIRequestWrapper {

    private String gameId;

    public NudgeRequest(String gameId) {
        super();
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the path format the same whatever the device locale is, and a null
        // gameId would be formatted as the text "null".
        APIRequest request = new APIRequest(HttpMethod.POST,
                String.format(Locale.US, "/v2/dice/games/%s/nudges", gameId),
                null);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
