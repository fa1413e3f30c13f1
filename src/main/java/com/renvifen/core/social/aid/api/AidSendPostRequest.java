/*
 * Builds a POST to the send endpoint with the same body shape as the aid request call, a request
 * id plus Facebook user ids, and with Config.GAME in the path and USERS affinity.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AidSendPostRequest extends APIRequestWrapper {
    private static final String TAG = AidSendPostRequest.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/aid/%s/send";

    @Expose
    private String requestId;

    @Expose
    private String[] facebookUserIds;

    /**
     * Recipients come only as varargs here; an array passed in directly is stored without a copy.
     */
    public AidSendPostRequest(String requestId, String...facebookUserIds) {
        this.requestId = requestId;
        this.facebookUserIds = facebookUserIds;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
