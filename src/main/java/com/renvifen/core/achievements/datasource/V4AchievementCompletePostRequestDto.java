/*
 * Builds the POST request that marks achievements complete for the game in Config.GAME. The
 * constructor copies each given achievement's id into ids, and toAPIRequest passes this object as
 * the request body, so ids is what the request carries.
 */
package com.renvifen.core.achievements.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class V4AchievementCompletePostRequestDto extends APIRequestWrapper {
    /**
     * Sent under the JSON name "ids", and holds one entry per achievement passed to the
     * constructor, in list order.
     */
    @Expose
    @SerializedName("ids")
    ArrayList<Integer> ids;
    private static final String TAG = V4AchievementCompletePostRequestDto.class.getCanonicalName();

    /**
     * An empty list gives an empty ids array, and duplicate achievements give duplicate ids. A
     * null list throws NullPointerException in the loop.
     */
    public V4AchievementCompletePostRequestDto(List<AchievementWithProgressDto> achievementWithProgressDtoList) {
        ids = new ArrayList<>();

        for (AchievementWithProgressDto achievementWithProgressDto : achievementWithProgressDtoList) {
            ids.add(achievementWithProgressDto.getId());
        }
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, "/v4/achievements/%s/complete", Config.GAME), this);
        // Routes the request to the GAMES server affinity, as every request class in this package
        // does.
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
