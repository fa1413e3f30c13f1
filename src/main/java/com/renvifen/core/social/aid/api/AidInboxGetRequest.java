/*
 * Builds a GET for the aid inbox, with Config.GAME formatted into the path and USERS server
 * affinity.
 */
package com.renvifen.core.social.aid.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AidInboxGetRequest extends APIRequestWrapper {
    private static final String TAG = AidInboxGetRequest.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/aid/%s/inbox";

    @Override
    public APIRequest toAPIRequest() {
        // No body object is passed because this request carries no parameters.
        APIRequest apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), null);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
