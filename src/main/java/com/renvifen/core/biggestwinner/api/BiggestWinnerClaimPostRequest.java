/*
 * Builds a POST with no parameters to the configured game's season claim path, routed to the games
 * server.
 */
package com.renvifen.core.biggestwinner.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Claims the prizes of every ended season not claimed yet.
 */
public class BiggestWinnerClaimPostRequest extends APIRequestWrapper {
    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the formatted path the same on every device locale; null means no
        // parameters.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v4/seasons/%s/claim", Config.GAME), null);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
