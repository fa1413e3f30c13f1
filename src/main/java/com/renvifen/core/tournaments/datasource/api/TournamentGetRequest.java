/*
 * Builds the GET for one tournament by id under the current game, routed with GAMES server
 * affinity. Unlike the requests that pass themselves to APIRequest, it sends only the path and no
 * parameters.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentGetRequest extends APIRequestWrapper {

    private String tournamentId;

    public TournamentGetRequest(String tournamentId){
        this.tournamentId = tournamentId;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH,"/v3/tournaments/%s/%s", Config.GAME.toLowerString(), tournamentId));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
