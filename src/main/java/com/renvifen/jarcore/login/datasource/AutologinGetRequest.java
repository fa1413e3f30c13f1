/*
 * Builds a GET with no body for the autologin credentials of the configured game; the %s takes
 * Config.GAME's toString().
 */
package com.renvifen.jarcore.login.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Retrieves existing set of credentials for 'magic' login, i.e. user id + token
 */
public class AutologinGetRequest extends APIRequestWrapper {
    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v3/autologins/%s", Config.GAME), null);
        // Uses the USERS affinity, as the other login and offer requests do.
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
