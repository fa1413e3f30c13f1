/*
 * Builds the POST request that reports achievement progress for the game in Config.GAME. The
 * constructor copies a SparseIntArray of achievement id to quantity into a HashMap, and
 * toAPIRequest sends this object as the body, so that map is the payload.
 */
package com.renvifen.core.achievements.datasource;

import android.util.SparseIntArray;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.HashMap;
import java.util.Locale;

public class V4AchievementProgressPostRequestDto extends APIRequestWrapper {
    private static final String TAG = V4AchievementProgressPostRequestDto.class.getCanonicalName();

    /**
     * Maps achievement id to reported quantity. Gson writes Integer map keys as strings, so {5=3}
     * becomes {"5":3} in the body.
     */
    @Expose
    HashMap<Integer, Integer> quantities;

    public V4AchievementProgressPostRequestDto(SparseIntArray progress) {
        quantities = new HashMap<Integer, Integer>();

        // The loop walks the array by index with keyAt and valueAt. SparseIntArray keys are
        // unique, so each id lands in the map once. For example, {5→3, 9→1} gives quantities {5=3,
        // 9=1}, and an empty array gives an empty map.
        for (int i = 0; i < progress.size(); i++) {
            int achievementId = progress.keyAt(i);
            int quantity = progress.valueAt(i);
            quantities.put(achievementId,quantity);
        }
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, "/v4/achievements/%s/progress", Config.GAME), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
