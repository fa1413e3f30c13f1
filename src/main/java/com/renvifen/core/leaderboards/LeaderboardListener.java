package com.renvifen.core.leaderboards;

import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

/**
 * Receives a page of leaderboard entries: the ranks of its first and last entries (-1 when there
 * are none) and how many entries the board holds in all.
 */
public interface LeaderboardListener {
    public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries);

    public void onFailure();
}
