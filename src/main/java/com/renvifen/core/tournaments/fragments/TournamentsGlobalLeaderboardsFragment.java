/*
 * Tournament leaderboard fragment that differs from its base only by choosing the global
 * leaderboard type.
 */
package com.renvifen.core.tournaments.fragments;

import com.renvifen.core.leaderboards.LeaderboardType;

public class TournamentsGlobalLeaderboardsFragment extends TournamentLeaderboardFragment {
    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.GLOBAL;
    }
}
