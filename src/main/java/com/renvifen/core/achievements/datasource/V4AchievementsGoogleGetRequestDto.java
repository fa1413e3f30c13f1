/*
 * Builds a GET request for the achievement manifest of the game in Config.GAME. It uses the same
 * path as V4AchievementsManifestGetRequest, plus a filter string argument naming GoogleId
 * metadata, and is sent to the GAMES server affinity.
 */
package com.renvifen.core.achievements.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V4AchievementsGoogleGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V4AchievementGetRequestDto.class.getCanonicalName();

    public V4AchievementsGoogleGetRequestDto() {
    }

    @Override
    public APIRequest toAPIRequest() {
        // The three-argument constructor gets a String here, not a body object as in the POST
        // requests. That string is "filters[0].MetadataContains=GoogleId", the only difference
        // from the plain manifest request.
        APIRequest request = new APIRequest(
                HttpMethod.GET,
                String.format(Locale.US,
                        "/v4/achievements/%s/manifest",
                        Config.GAME),
                "filters[0].MetadataContains=GoogleId"
        );
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
