/*
 * Builds an encrypted GET for a single dice game by id, routed to the games servers and sent with
 * no body.
 */
package com.renvifen.core.game.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

import java.util.Locale;

public class V2GameGetRequest extends APIRequestWrapper {

    private String gameId;

    public V2GameGetRequest(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // A null gameId is formatted as the text "null" in the path.
        APIRequest request = new APIRequest(HttpMethod.GET,
            String.format(Locale.ENGLISH, "/v2/dice/games/%s", gameId), null);

        request.setServerAffinity(ServerAffinity.GAMES);
        request.setEncrypted(true);
        return request;
    }

}
