/*
 * Builds the GET for one user's record, routed with the USERS server affinity.
 */
package com.renvifen.core.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

import java.util.Locale;

/**
 * Fetches one user; answered by UserGetResponse.
 */
public class UserGetRequest extends APIRequestWrapper {

    /**
     * Used only to form the path; Locale.US keeps its digits ASCII, so user 42 gives
     * /v2/users/42/.
     */
    private final long userId;

    public UserGetRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The users path that UserUpdateRequest PUTs to.
        APIRequest apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v2/users/%d/", userId));
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
