/*
 * Builds a GET request with no body and no filter for the achievement manifest of the game in
 * Config.GAME, sent to the GAMES server affinity.
 */
package com.renvifen.core.achievements.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V4AchievementsManifestGetRequest extends APIRequestWrapper {
    private static final String TAG = V4AchievementsManifestGetRequest.class.getCanonicalName();

    public V4AchievementsManifestGetRequest() {
    }

    @Override
    public APIRequest toAPIRequest() {
        // This is the same path the Google variant uses. Without the filter argument, the request
        // is unrestricted.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/achievements/%s/manifest", Config.GAME));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
