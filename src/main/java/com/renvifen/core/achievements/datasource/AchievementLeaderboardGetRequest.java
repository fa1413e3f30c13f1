/*
 * Describes a GET request for the "Stars"-tagged leaderboard of the configured game, either global
 * or buddies. One constructor asks for a ranked range from start to end. The other asks for the
 * entries around one user and leaves start and end at zero. toAPIRequest puts the leaderboard kind
 * in the URL path and passes this object, with its exposed fields, to the API layer. It sends the
 * request to the games server.
 */
package com.renvifen.core.achievements.datasource;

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

public class AchievementLeaderboardGetRequest extends APIRequestWrapper {
    public static String TAG = AchievementLeaderboardGetRequest.class.getCanonicalName();

    private String buddyOrGlobal;

    @Expose private long start;
    @Expose private long end;
    @Expose private List<String> tags;
    /**
     * -1 marks a range request. The around-user constructor replaces it with the user id.
     */
    @Expose private long aroundUser = -1;


    public AchievementLeaderboardGetRequest(long start, long end, LeaderboardType buddyOrGlobal) {
        this.start = start;
        this.end = end;
        this.tags = Arrays.asList("Stars");
        // GLOBAL maps to an empty segment and every other type maps to "buddies". So a global
        // request ends with a trailing slash after the game, while a buddies one ends with
        // "/buddies".
        this.buddyOrGlobal = buddyOrGlobal == LeaderboardType.GLOBAL ? "" : "buddies";
    }

    public AchievementLeaderboardGetRequest(long userId, LeaderboardType type) {
        this.buddyOrGlobal = type == LeaderboardType.GLOBAL ? "" : "buddies";
        this.tags = Arrays.asList("Stars");
        this.aroundUser = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the path format independent of the device locale.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/taggedleaderboards/%s/%s", Config.GAME, buddyOrGlobal), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
