/*
 * Builds a GET for the head-to-head dice stats between two users by putting both ids into the
 * path. Unlike the other requests here, it passes no payload object and sets no server affinity.
 */
package com.renvifen.core.stats.v4;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

public class PVPStatsGetRequest extends APIRequestWrapper {
    private String userId, opponentId;

    public PVPStatsGetRequest(long userId, long opponentId) {
        this.userId = String.valueOf(userId);
        this.opponentId = String.valueOf(opponentId);
    }

    @Override
    public APIRequest toAPIRequest() {
        String endpoint = "/pvpstatistics/dice/{userId}/{opponentId}";
        // Both placeholders must be replaced, or the literal braces would stay in the path.
        endpoint = endpoint.replace("{userId}", this.userId).replace("{opponentId}", this.opponentId);
        return new APIRequest(HttpMethod.GET, endpoint);
    }
}
