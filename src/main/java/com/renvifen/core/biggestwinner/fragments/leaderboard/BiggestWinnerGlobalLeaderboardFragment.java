package com.renvifen.core.biggestwinner.fragments.leaderboard;

import com.renvifen.core.leaderboards.LeaderboardType;

/**
 * The season leaderboard with the GLOBAL leaderboard type.
 */
public class BiggestWinnerGlobalLeaderboardFragment extends BiggestWinnerLeaderboardFragment {
    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.GLOBAL;
    }
}
