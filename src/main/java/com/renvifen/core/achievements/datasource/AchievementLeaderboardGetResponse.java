package com.renvifen.core.achievements.datasource;

import com.renvifen.core.tournaments.datasource.api.LeaderboardsGetResponse;

/**
 * A page of the achievements (XP) leaderboard; the same shape as every leaderboard page.
 */
public class AchievementLeaderboardGetResponse extends LeaderboardsGetResponse {
}
