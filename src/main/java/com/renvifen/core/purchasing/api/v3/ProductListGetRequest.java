/*
 * Builds the GET request that fetches the whole in-app product list for the configured game,
 * sending the Config bundle and store as query pairs and routing it to the games server.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

public class ProductListGetRequest extends APIRequestWrapper {

    @Expose
    private Enums.Bundle bundle = Config.BUNDLE;

    @Expose
    private Enums.Store store = Config.STORE;

    @Override
    public APIRequest toAPIRequest() {
        // The {game} placeholder becomes the lower-case game name, and the third argument joins
        // Bundle and Store as key=value pairs with an ampersand.
        APIRequest r = new APIRequest(HttpMethod.GET, "/v3/iap/{game}/all".replace("{game}", Config.GAME.toLowerString()), "Bundle=" + bundle.toString() + "&Store=" + store.toString());
        r.setServerAffinity(ServerAffinity.GAMES);
        return r;
    }
}
