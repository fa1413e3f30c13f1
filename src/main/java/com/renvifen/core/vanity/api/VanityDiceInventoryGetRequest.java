/*
 * Builds a GET request for one user's inventory in the vanity dice category. The user id and the
 * category fill the two path segments, and the request is tagged with the games server affinity
 * and the high request mode before it is returned.
 */
package com.renvifen.core.vanity.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;

import java.util.Locale;

public class VanityDiceInventoryGetRequest extends APIRequestWrapper {
    private long userId;

    public VanityDiceInventoryGetRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v3/inventory/dice/%s/%s", userId, CommodityCategoryKey.VanityDice));
        request.setServerAffinity(ServerAffinity.GAMES);
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }
}
