/*
 * Builds a POST that sends an aid request to Facebook users. The body holds the request id and the
 * recipient ids, and toAPIRequest puts Config.GAME into the path and sets USERS affinity. A List
 * constructor feeds into the varargs one, so both store the ids the same way.
 */
package com.renvifen.core.social.aid.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

public class AidRequestPostRequest extends APIRequestWrapper {
    private static final String TAG = AidRequestPostRequest.class.getCanonicalName();
    private static final String ENDPOINT = "/v4/aid/%s/request";

    @Expose
    private String requestId;

    @Expose
    private String[] facebookUserIds;

    public AidRequestPostRequest(String requestId, String...facebookUserIds) {
        this.requestId = requestId;
        this.facebookUserIds = facebookUserIds;
    }

    /**
     * The list is copied into a new array of exactly its size; a null list throws
     * NullPointerException before the other constructor runs.
     */
    public AidRequestPostRequest(String requestId, List<String> recipients) {
        this(requestId, recipients.toArray(new String[recipients.size()]));
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
