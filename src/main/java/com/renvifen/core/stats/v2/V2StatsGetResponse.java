/*
 * Reply holder mapping each user id to its v2 stats; getStats returns the map itself.
 */
package com.renvifen.core.stats.v2;

import java.util.HashMap;

public class V2StatsGetResponse {
    private HashMap<Long,V2UsersStats> stats;

    public HashMap<Long,V2UsersStats> getStats() {
        return stats;
    }
}
