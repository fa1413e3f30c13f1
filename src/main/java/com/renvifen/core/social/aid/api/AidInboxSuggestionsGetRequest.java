/*
 * Builds a GET for aid suggestions, with Config.GAME in the path and USERS affinity, and passes
 * this object so its exposed flag travels with the request.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AidInboxSuggestionsGetRequest extends APIRequestWrapper {
    private static final String TAG = AidInboxSuggestionsGetRequest.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/aid/%s/suggestions";

    /**
     * The flag starts true and has no setter, so every request built here asks for invitable
     * suggestions as well.
     */
    @Expose
    private boolean includeInvitableSuggestions = true;

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
