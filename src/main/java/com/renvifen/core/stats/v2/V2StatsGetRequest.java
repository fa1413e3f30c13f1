/*
 * Asks the GAMES server, by GET to the v2 dice stats path, for one user's stats. The request
 * object itself is passed as the payload, so the exposed userIds array is what gets serialized.
 */
package com.renvifen.core.stats.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

public class V2StatsGetRequest extends APIRequestWrapper {
    @Expose
    private long[] userIds = new long[1];

    public V2StatsGetRequest(long userId) {
        userIds[0] = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, "/v2/dice/stats/", this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
