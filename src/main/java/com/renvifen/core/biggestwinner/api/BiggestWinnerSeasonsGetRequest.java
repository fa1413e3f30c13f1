/*
 * Builds a parameterless GET for the configured game's seasons, routed to the games server.
 */
package com.renvifen.core.biggestwinner.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Fetches the running and upcoming seasons with the player's progress in each.
 */
public class BiggestWinnerSeasonsGetRequest extends APIRequestWrapper {
    @Override
    public APIRequest toAPIRequest() {
        // The same path as the claim request without "/claim"; Locale.US keeps the formatting
        // independent of device locale.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/seasons/%s", Config.GAME), null);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
