/*
 * Wraps an offer code as the body of a POST to /v2/offers with USERS affinity;
 * OfferDataSource.redeemOfferCode builds and sends it.
 */
package com.renvifen.jarcore.offers.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

public class V2OfferPostRequestDto extends APIRequestWrapper {

    @Expose
    private String code;

    public V2OfferPostRequestDto(String offerCode) {
        // The code is stored as given, with no trimming or null check.
        code = offerCode;
    }
    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(
                HttpMethod.POST,
                "/v2/offers",
                this);

        apiRequest.setServerAffinity(ServerAffinity.USERS);

        return apiRequest;
    }
}
