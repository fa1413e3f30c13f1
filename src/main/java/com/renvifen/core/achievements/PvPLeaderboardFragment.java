/*
 * Leaderboard fragment base that loads its entries through AchievementManager's static fetch
 * methods. Concrete tabs subclass it. It passes both the paged range requests and the entries
 * around the current user straight through with the caller's listener. When an AchievementEvent
 * arrives it invalidates and reloads the list.
 */
package com.renvifen.core.achievements;

import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.LeaderboardFragment;
import com.renvifen.core.widgets.Tabbed;

public abstract class PvPLeaderboardFragment extends LeaderboardFragment implements Tabbed {
    @Override
    protected void fetchEntries(LeaderboardType leaderboardType, long start, long fetch_size, LeaderboardListener leaderboardListener) {
        AchievementManager.fetchLeaderBoardEntries(leaderboardType,start,fetch_size,leaderboardListener);
    }

    @Override
    protected void fetchNearbyEntries(LeaderboardType leaderboardType, LeaderboardListener aroundUserListener) {
        AchievementManager.fetchNearbyLeaderboardEntries(leaderboardType,aroundUserListener);
    }

    /**
     * The method name follows the event-bus convention for delivery on the main thread. Any
     * achievement event triggers a full refresh, whatever its content.
     */
    public void onEventMainThread(AchievementManager.AchievementEvent achievementEvent) {
        invalidateAndRefresh();
    }
}
