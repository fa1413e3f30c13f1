/*
 * Builds the GET request for one promo by id, sent to the games server.
 */
package com.renvifen.core.promo.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V3PromoGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V3PromoGetRequestDto.class.getCanonicalName();
    private int promoId;

    public V3PromoGetRequestDto(int promoId) {
        this.promoId = promoId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(
                HttpMethod.GET,
                String.format(Locale.US, "/v3/promos/%s/%d/", Config.GAME.toLowerString(), promoId),
                null
        );
        // Directs the request to the games server group rather than the client's default.
        request.setServerAffinity(ServerAffinity.GAMES);

        return request;
    }
}
