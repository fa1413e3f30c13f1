/*
 * Builds the PUT request that sends a report to the current game's promos path on the games
 * server.
 */
package com.renvifen.core.promo.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V3PromosPutRequestDto extends APIRequestWrapper {
    private static final String TAG = V3PromosPutRequestDto.class.getCanonicalName();
    private String json;

    public V3PromosPutRequestDto(String json) {
        this.json = json;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(
                HttpMethod.PUT,
                String.format(Locale.US, "/v3/promos/%s/", Config.GAME),
                json
        );
        request.setServerAffinity(ServerAffinity.GAMES);

        return request;
    }
}
