package com.renvifen.core.home.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.home.api.v2.GameVersion;

import java.util.List;

/**
 * Fetches the user's game summaries. The versions of the games already held go along so only
 * changed games come back in full.
 */
public class GameListRequest extends APIRequestWrapper {
    @Expose
    private long userId;
    @Expose
    private List<GameVersion> games;

    public GameListRequest(long userId, List<GameVersion> games) {
        this.userId = userId;
        this.games = games;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, "/v2/dice/games/", this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
