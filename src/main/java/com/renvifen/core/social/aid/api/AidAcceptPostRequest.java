/*
 * Builds a POST that accepts aid requests by id. toAPIRequest puts Config.GAME into the endpoint
 * path, passes this object as the body, and sets USERS server affinity.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AidAcceptPostRequest extends APIRequestWrapper {
    private static final String TAG = AidAcceptPostRequest.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/aid/%s/accept";

    /**
     * The varargs array is stored as given, so an array passed in directly is shared with the
     * caller, not copied.
     */
    @Expose
    private String[] requestIds;

    public AidAcceptPostRequest(String...requestIds) {
        this.requestIds = requestIds;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
