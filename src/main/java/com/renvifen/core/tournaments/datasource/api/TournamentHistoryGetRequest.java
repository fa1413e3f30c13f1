/*
 * Builds a parameterless GET for the current game's tournament history, routed to the GAMES
 * servers. No constructor state is needed, since the path depends only on the game configuration.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentHistoryGetRequest extends APIRequestWrapper {

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH,"/v3/tournaments/%s/history", Config.GAME.toLowerString()));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }

}
