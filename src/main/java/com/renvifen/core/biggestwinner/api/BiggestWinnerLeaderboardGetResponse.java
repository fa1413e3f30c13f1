package com.renvifen.core.biggestwinner.api;

import com.renvifen.core.tournaments.datasource.api.LeaderboardsGetResponse;

/**
 * A page of a season leaderboard; the same shape as every leaderboard page.
 */
public class BiggestWinnerLeaderboardGetResponse extends LeaderboardsGetResponse {
}
