/*
 * Builds a GET for one leaderboard page, either a fixed rank range or the window around one user.
 * The leaderboard id and scope go into the path. The request object itself is handed to
 * APIRequest, so its Gson-exposed fields are the ones meant to travel as parameters.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class LeaderboardsGetRequest extends APIRequestWrapper {

    private String leaderboardId;
    @Expose
    private long start, end;
    @Expose
    private int initialLoad, pageSize;
    private String buddyOrGlobal;
    @Expose
    private Long aroundUser;

    public LeaderboardsGetRequest(String leaderboardId, long start, long end, LeaderboardType type) {
        this.leaderboardId = leaderboardId;
        this.start = start;
        this.end = end;
        this.initialLoad = 0;
        // The range is inclusive, so start 0 and end 9 gives a page size of 10.
        this.pageSize = (int)(end - start + 1);
        // Any type other than GLOBAL selects buddies; GLOBAL leaves the last path segment empty,
        // so the path ends in a slash.
        this.buddyOrGlobal = type == LeaderboardType.GLOBAL ? "" : "buddies";
    }

    public LeaderboardsGetRequest(String leaderboardId, long userId, LeaderboardType type) {
        this.leaderboardId = leaderboardId;
        this.buddyOrGlobal = type == LeaderboardType.GLOBAL ? "" : "buddies";

        // Here start, end and pageSize stay 0, and aroundUser is set only in this constructor; in
        // the range constructor it stays null.
        this.aroundUser = userId;
        this.initialLoad = 0;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US,"/v3/leaderboards/%s/%s/%s", Config.GAME.toLowerString(), leaderboardId, buddyOrGlobal), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
