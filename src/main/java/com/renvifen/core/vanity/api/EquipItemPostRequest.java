/*
 * Builds a POST request that equips a vanity item in a vanity domain. The constructor copies the
 * domain and the item's commodity key into the two exposed fields, and toAPIRequest passes this
 * object itself as the body, so those fields form the payload.
 */
package com.renvifen.core.vanity.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.vanity.VanityDomain;
import com.renvifen.core.vanity.VanityItem;

public class EquipItemPostRequest extends APIRequestWrapper {
    @SuppressWarnings("unused")
    @Expose private VanityDomain vanityItem;
    @SuppressWarnings("unused")
    @Expose private CommodityKey commodityKey;

    public EquipItemPostRequest(VanityDomain vanityDomain, VanityItem vanityItem) {
        this.vanityItem = vanityDomain;
        commodityKey = vanityItem.getCommodityKey();
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST, "/v4/vanity/dice", this);
    }
}
