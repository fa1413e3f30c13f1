/*
 * Builds a GET request for one season's tagged leaderboard. It asks either for the range from
 * start to end, or for a window around one user. The @Expose fields carry the query and travel
 * with the request as `this`.
 */
package com.renvifen.core.biggestwinner.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BiggestWinnerLeaderboardGetRequest extends APIRequestWrapper {
    @Expose
    private long aroundUser = -1;

    @Expose
    private long start;

    @Expose
    private long end;

    @Expose
    private List<String> tags; // we consume tagged leaderboards, but right now there's always exactly 1 tag

    private String buddyOrGlobal;

    public BiggestWinnerLeaderboardGetRequest(String seasonId, long start, long end, LeaderboardType buddyOrGlobal) {
        this.start = start;
        this.end = end;
        this.tags = Arrays.asList(seasonId);
        // Every type other than GLOBAL, null included, maps to "buddies". GLOBAL leaves the last
        // path segment empty, giving "/v4/taggedleaderboards/<game>/".
        this.buddyOrGlobal = buddyOrGlobal == LeaderboardType.GLOBAL ? "" : "buddies";
    }

    public BiggestWinnerLeaderboardGetRequest(String seasonId, long userId, LeaderboardType buddyOrGlobal) {
        this.buddyOrGlobal = buddyOrGlobal == LeaderboardType.GLOBAL ? "" : "buddies";
        this.tags = Arrays.asList(seasonId);
        // start and end stay 0 on this path.
        this.aroundUser = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps String.format from depending on the device locale.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/taggedleaderboards/%s/%s", Config.GAME, buddyOrGlobal), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
