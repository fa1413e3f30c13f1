package com.renvifen.core.biggestwinner.fragments.leaderboard;

import com.renvifen.core.leaderboards.LeaderboardType;

/**
 * The season leaderboard with the BUDDY leaderboard type.
 */
public class BiggestWinnerBuddiesLeaderboardFragment extends BiggestWinnerLeaderboardFragment {
    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.BUDDY;
    }
}
