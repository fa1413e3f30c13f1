/*
 * Buddy leaderboard: a PvPLeaderboardFragment that reports LeaderboardType.BUDDY, raises
 * FETCH_SIZE to Integer.MAX_VALUE - 1 before the superclass onCreate runs, and always asks for the
 * challenge-enabled entry provider.
 */
package com.renvifen.core.achievements;

import android.os.Bundle;

import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;

public class BuddiesLeaderboardFragment extends PvPLeaderboardFragment {
  public static String TAG = BuddiesLeaderboardFragment.class.getCanonicalName();

  @Override
  public void onCreate(Bundle savedInstance) {
    FETCH_SIZE = 0x7FFFFFFE;
    super.onCreate(savedInstance);
  }

  @Override
  protected LeaderboardType getLeaderboardType() {
    return LeaderboardType.BUDDY;
  }

  @Override
  protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends LeaderboardEntryView> getProvider(boolean showChallenge) {
    // The argument is ignored; true is always passed up.
    return super.getProvider(true);
  }
}
