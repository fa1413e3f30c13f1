package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Buys a commodity with in-game currency: the server debits the price behind commodityPriceId and
 * answers like a store purchase.
 */
public class V3InternalPurchaseCreateRequest extends APIRequestWrapper {

    @Expose
    private int commodityPriceId;
    @Expose
    private String notes;

    public V3InternalPurchaseCreateRequest(int commodityPriceId, String notes) {
        this.commodityPriceId = commodityPriceId;
        this.notes = notes;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v3/iap/%s/internal", Config.GAME.toLowerString()), this);
    }
}
