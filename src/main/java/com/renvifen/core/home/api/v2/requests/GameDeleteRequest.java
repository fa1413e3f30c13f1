/*
 * Wraps the deletion of one game as a DELETE API request to the games server group, the game id
 * going in the path and the user id in the request object.
 */
package com.renvifen.core.home.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

import java.util.Locale;

/**
 * Removes a finished game from the user's game list on the server.
 */
public class GameDeleteRequest extends APIRequestWrapper {
    @Expose
    private long userId;
    /**
     * Not marked with Expose; it travels in the URL path.
     */
    private String gameId;

    public GameDeleteRequest(long userId, String gameId) {
        this.userId = userId;
        this.gameId = gameId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // For example, game id abc123 gives /v2/dice/games/abc123; Locale.ENGLISH keeps formatting
        // independent of the device locale.
        APIRequest request = new APIRequest(HttpMethod.DELETE,
                String.format(Locale.ENGLISH, "/v2/dice/games/%s", gameId), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
