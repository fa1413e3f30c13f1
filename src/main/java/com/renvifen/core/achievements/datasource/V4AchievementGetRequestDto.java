/*
 * Builds a GET request with no body for the achievements of the game in Config.GAME, sent to the
 * GAMES server affinity.
 */
package com.renvifen.core.achievements.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V4AchievementGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V4AchievementGetRequestDto.class.getCanonicalName();


    /**
     * The object holds no state, because the request depends only on Config.GAME.
     */
    public V4AchievementGetRequestDto() {
    }

    @Override
    public APIRequest toAPIRequest() {
        // The game key is the only variable part of the path.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/achievements/%s", Config.GAME));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
