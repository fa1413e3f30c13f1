package com.renvifen.core.vanity.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

/**
 * Asks which vanity item the user has equipped in each domain; answered by
 * EquippedItemGetResponse.
 */
public class EquippedItemGetRequest extends APIRequestWrapper {

    @Override
    public APIRequest toAPIRequest() {
        // The path equip and unequip use; GET reads the equipped items.
        return new APIRequest(HttpMethod.GET, "/v4/vanity/dice");
    }
}
