/*
 * Global leaderboard: a PvPLeaderboardFragment whose only change is reporting
 * LeaderboardType.GLOBAL.
 */
package com.renvifen.core.achievements;

import com.renvifen.core.leaderboards.LeaderboardType;

public class GlobalLeaderboardFragment extends PvPLeaderboardFragment {
  public static String TAG = GlobalLeaderboardFragment.class.getCanonicalName();

  @Override
  protected LeaderboardType getLeaderboardType() {
    return LeaderboardType.GLOBAL;
  }
}
