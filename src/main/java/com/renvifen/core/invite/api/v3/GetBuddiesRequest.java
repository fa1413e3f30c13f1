/*
 * Builds a GET for the current game's buddies on the v3 path with USERS affinity. It passes null
 * rather than itself to APIRequest, since the class holds no fields.
 */
package com.renvifen.core.invite.api.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GetBuddiesRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/buddies/%s";

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), null);
        request.setServerAffinity(ServerAffinity.USERS);

        return request;
    }
}
