/*
 * Builds a DELETE request that unequips whatever is in one vanity domain, on the same path the
 * equip request posts to. This object is the body, so its one exposed field carries the domain.
 */
package com.renvifen.core.vanity.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.vanity.VanityDomain;

public class UnequipItemDeleteRequest extends APIRequestWrapper {
    @SuppressWarnings("unused")
    @Expose private VanityDomain vanityItem;

    public UnequipItemDeleteRequest(VanityDomain vanityDomain) {
        vanityItem = vanityDomain;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.DELETE, "/v4/vanity/dice", this);
    }
}
