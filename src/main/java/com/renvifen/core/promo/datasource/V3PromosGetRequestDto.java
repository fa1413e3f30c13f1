/*
 * Builds a bodiless GET request for the current game's promo inbox, directed to the games server.
 */
package com.renvifen.core.promo.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V3PromosGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V3PromosGetRequestDto.class.getCanonicalName();

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(
                HttpMethod.GET,
                String.format(Locale.US, "/v3/promos/%s/inbox/", Config.GAME),
                null
        );
        request.setServerAffinity(ServerAffinity.GAMES);

        return request;
    }
}
