/*
 * Describes a GET of the player's inventory for the game configured in Config.GAME. The request is
 * sent with GAMES server affinity and HIGH request mode.
 */
package com.renvifen.core.inventory.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class InventoryGetRequest extends APIRequestWrapper {

    /**
     * There are no parameters; every value is supplied when toAPIRequest runs.
     */
    public InventoryGetRequest() {
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.ENGLISH keeps the path formatting independent of the device locale. The path is
        // /v3/inventory/ followed by the game value.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.ENGLISH, "/v3/inventory/%s", Config.GAME));
        request.setServerAffinity(ServerAffinity.GAMES);
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }
}
