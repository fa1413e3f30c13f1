/*
 * Reply holding XP per user id, read one user at a time.
 */
package com.renvifen.core.stats.v4;

import com.google.gson.annotations.Expose;

import java.util.Map;

public class V4XPGetResponse {
    @Expose Map<Long, Integer> xpByUser;

    public V4XPGetResponse() {

    }

    /**
     * Returns -1 both when the map is missing and when the user is absent, so callers cannot tell
     * these two cases apart.
     */
    public int getXpByUserId(long uid) {
        if (xpByUser == null) {
            return -1;
        }
        Integer xp = xpByUser.get(uid);
        return xp != null ? xp : -1;
    }
}
