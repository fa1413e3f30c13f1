/*
 * Builds a GET request for the commodity list of one category, with the category's key read once
 * at construction and placed as the last path segment.
 */
package com.renvifen.core.vanity.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.inventory.api.CommodityCategoryKey;

public class CommodityListGetRequest extends APIRequestWrapper {
    private String mCommodityCategoryKey;

    public CommodityListGetRequest(CommodityCategoryKey commodityCategoryKey) {
        mCommodityCategoryKey = commodityCategoryKey.getKey();
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, String.format("/v4/commodity-list/dice/%s", mCommodityCategoryKey));
    }
}
