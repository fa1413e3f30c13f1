/*
 * Leaderboard page scoped to one season. onBundle reads "season.id" from the arguments, and
 * setSeasonId reacts only to a new id. On a new id it clears both entry lists, refreshes the
 * adapter and requests the top entries and the entries near the user through BiggestWinner. While
 * no season is set, both fetch methods send no request. When a row is recycled, onPostRecycle sets
 * its tier from the season's last passed tier for the entry's score.
 */
package com.renvifen.core.biggestwinner.fragments.leaderboard;

import android.os.Bundle;
import android.view.ViewGroup;

import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.views.BiggestWinnerLeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.LeaderboardFragment;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.yahtzee.R;

public abstract class BiggestWinnerLeaderboardFragment extends LeaderboardFragment {
    protected String seasonId;

    @Override
    protected void onBundle(Bundle args, boolean foreground, String filter) {
        // Null arguments or a missing key leave the current season unchanged.
        if (args != null) {
            final String seasonId;
            if ((seasonId = args.getString("season.id")) != null) {
                setSeasonId(seasonId);
            }
        }
    }

    @Override
    protected void fetchEntries(LeaderboardType leaderboardType, long minPlace, long maxPlace, LeaderboardListener leaderboardListener) {
        // With no season, no request is made and the listener is never called.
        if (seasonId != null) {
            BiggestWinner.fetchLeaderboardEntries(seasonId, leaderboardType, minPlace, maxPlace, leaderboardListener);
        }
    }

    @Override
    protected void fetchNearbyEntries(LeaderboardType leaderboardType, LeaderboardListener listener) {
        if (seasonId != null) {
            BiggestWinner.fetchNearbyLeaderboardEntries(seasonId, leaderboardType, listener);
        }
    }

    /**
     * This page registers for no events; both hooks are empty.
     */
    @Override
    protected void registerForEvents() {

    }

    @Override
    protected void unregisterForEvents() {

    }

    @Override
    protected int getEntryLayout() {
        return R.layout.view_list_row_biggestwinner_leaderboardentry;
    }

    private void setSeasonId(String seasonId) {
        // A repeated id is ignored, so re-delivered arguments do not refetch. For example, "a"
        // then "a" does nothing the second time, while "a" then "b" clears the lists and fetches
        // again.
        if (seasonId != null && !seasonId.equals(this.seasonId)) {
            this.seasonId = seasonId;
            list.clear();
            nearbyList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Requests places 1 through FETCH_SIZE for the first page.
            fetchEntries(getLeaderboardType(), 1, FETCH_SIZE, leaderboardListener);
            fetchNearbyEntries(getLeaderboardType(), aroundUserListener);
        }
    }

    @Override
    protected void onPostRecycle(LeaderboardEntryView view, ViewGroup parent, LeaderboardEntry entry) {
        if (view instanceof BiggestWinnerLeaderboardEntryView) {
            SeasonAndProgress season = BiggestWinner.getSeason(seasonId);
            // No tier is set while the season is not known to BiggestWinner.
            if (season != null) {
                ((BiggestWinnerLeaderboardEntryView) view).setTier(season.getSeason().getLastPassedTier((int) entry.getScore()));
            }
        }
    }
}
