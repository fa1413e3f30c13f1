package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.leaderboards.models.LeaderboardEntry;

import java.util.List;

/**
 * A page of a leaderboard, how many entries the board holds, and (for tournaments) buddies who
 * could still be invited.
 */
public class LeaderboardsGetResponse {
    private List<LeaderboardEntry> leaderboard;
    private int totalEntries;
    private List<LeaderboardEntry> inviteList;

    public List<LeaderboardEntry> getLeaderboard() {
        return leaderboard;
    }

    public int getTotalEntries() {
        return totalEntries;
    }

    public List<LeaderboardEntry> getInviteList() {
        return inviteList;
    }
}
