package com.renvifen.core.leaderboards;

/**
 * Everyone's ranking, or only the player's buddies.
 */
public enum LeaderboardType {
    GLOBAL, BUDDY
}
