/*
 * Builds a GET addressed to one player within one tournament of the current game. The numeric user
 * id is placed in the path by %d under Locale.US, so its digits format the same way on every
 * device locale.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentsMorningAfterPromoGetRequest extends APIRequestWrapper {

    private String tournamentId;
    private long userId;

    public TournamentsMorningAfterPromoGetRequest(String tournamentId, long userId) {
        this.tournamentId = tournamentId;
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v3/tournaments/%s/%s/player/%d", Config.GAME, tournamentId, userId));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }

}
