/*
 * Shows two players' head-to-head record as paired bars, with the left player first. onRootCreated
 * reads both user IDs from the arguments set by withIds, wires the two stats buttons to the target
 * fragment and calls fetchStats. fetchStats reuses a response cached in app storage under a key
 * built from both IDs, or requests a new one. Either way, the response is split into one Stats
 * object per player in cachedStats, and onStatsLoaded fills the header and the bar rows if the
 * view still exists. The win-streak row reads the response itself rather than the per-player
 * Stats.
 */
package com.renvifen.core.stats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.stats.v3.Stats;
import com.renvifen.core.stats.v4.PVPStatsGetRequest;
import com.renvifen.core.stats.v4.PVPStatsGetResponse;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.LevelBadge;
import com.renvifen.yahtzee.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HeadToHeadStatsFragment extends BaseFragment {
    /**
     * Cached head-to-head data older than this is fetched again.
     */
    private static final long FETCH_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);

    /**
     * Shared across instances and built lazily by getTypeTokenStatsGetResponse.
     */
    private static TypeToken<APIResponse<PVPStatsGetResponse>> typeTokenStatsGetResponse;
    /**
     * Most recent response, kept because the win-streak row reads it directly.
     */
    private PVPStatsGetResponse pvpStatsGetResponse;

    /**
     * Per-player stats keyed by user ID; if both IDs are equal, the second entry overwrites the
     * first and both sides show the same numbers.
     */
    private Map<Long, Stats> cachedStats = new HashMap<Long, Stats>();

    /**
     * The first element can be assumed be the left player, the second should be the right player
     */
    private long[] userIds = new long[2];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_head_to_head_stats, null, false);
    }

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        // Bundle.getLong returns 0 for a missing key, so an ID of 0 means withIds was not used;
        // getArguments itself is null if no arguments were set.
        userIds[0] = getArguments().getLong("key.user_left");
        userIds[1] = getArguments().getLong("key.user_right");
        // Both buttons forward the clicked view's ID together with that side's player ID, but only
        // when the target fragment is a StatsTabbedFragment; otherwise the click does nothing.
        root.findViewById(R.id.my_stats).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Fragment targetFragment = getTargetFragment();
                if(targetFragment != null && targetFragment instanceof StatsTabbedFragment) {
                    ((StatsTabbedFragment)targetFragment).onViewClicked(v.getId(), userIds[0]);
                }
            }
        });
        root.findViewById(R.id.their_stats).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Fragment targetFragment = getTargetFragment();
                if(targetFragment != null && targetFragment instanceof StatsTabbedFragment) {
                    ((StatsTabbedFragment)targetFragment).onViewClicked(v.getId(), userIds[1]);
                }
            }
        });

        fetchStats();
    }

    public void fetchStats() {
        Date now = new Date();
        // The lookup uses the left-versus-right key, so swapping the two IDs gives a separate
        // cache entry.
        pvpStatsGetResponse = Application.getStorage().get(getPvPStatsKey(), PVPStatsGetResponse.class);
        // Refetch when nothing is cached, when the data was fetched more than five minutes ago, or
        // when the other player finished a game after the last fetch. Data fetched six minutes ago
        // triggers a request; data fetched four minutes ago does not.
        if (pvpStatsGetResponse == null
                || (now.getTime() - pvpStatsGetResponse.getLastFetched().getTime() > FETCH_INTERVAL_MS)
                || gameRecentlyEnded(pvpStatsGetResponse, userIds)) {
            PVPStatsGetRequest pvpStatsGetRequest = new PVPStatsGetRequest(userIds[0], userIds[1]);
            APIAsyncClient.run(pvpStatsGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<PVPStatsGetResponse>(
                    getTypeTokenStatsGetResponse()) {
                @Override
                public void onSuccess(int statusCode, APIResponse<PVPStatsGetResponse> content) {
                    // This local shadows the field; convertPvPStatsToIndividualPlayerStats copies
                    // it into the field.
                    PVPStatsGetResponse pvpStatsGetResponse = content.getData();
                    // A response without data changes nothing, so the view keeps whatever it
                    // showed before.
                    if (pvpStatsGetResponse != null) {
                        // Stamp the fetch time before caching so the staleness check in fetchStats
                        // has a date to compare.
                        pvpStatsGetResponse.setLastFetched(new Date());
                        // Memory-only storage means the cache does not outlive the process.
                        Application.getStorage().putInMemoryOnly(getPvPStatsKey(), pvpStatsGetResponse);
                        convertPvPStatsToIndividualPlayerStats(pvpStatsGetResponse);
                        onStatsLoaded();
                    }
                }
                // Failures and errors only go to the base handler; the views are not updated.
                @Override
                public void onFailure(APIResponse<PVPStatsGetResponse> errorData) {
                    super.onFailure(errorData);
                }
                @Override
                public void onError(Throwable exception) {
                    super.onError(exception);
                }
            });
        } else {
            convertPvPStatsToIndividualPlayerStats(pvpStatsGetResponse);
            onStatsLoaded();
        }
    }

    /**
     * Checks only the first ID that is not the signed-in user and returns its result at once; if
     * both IDs belong to the signed-in user, it returns false. True means GameManager recorded a
     * game over for that player after the response's last fetch.
     */
    private boolean gameRecentlyEnded(PVPStatsGetResponse pvpStatsGetResponse, long[] userIds) {
        for (long id : userIds) {
            if (id == Preferences.getInstance().getUserId()) {
                continue;
            }
            Date gameOverDate = GameManager.getLastGameOverDate(id);
            if (gameOverDate != null && gameOverDate.after(pvpStatsGetResponse.getLastFetched())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds the storage key as the left ID, the letter v, then the right ID; IDs 12 and 34 give
     * 12v34.
     */
    private String getPvPStatsKey() {
        StringBuilder b = new StringBuilder();
        b.append(userIds[0])
        .append("v")
        .append(userIds[1]);
        return b.toString();
    }

    /**
     * Splits one response into two Stats objects from the left player's point of view. The left
     * player's wins are wins plus opponent forfeits, the right player's wins are losses plus the
     * left player's forfeits, and both share the same games-played total.
     */
    private void convertPvPStatsToIndividualPlayerStats(PVPStatsGetResponse response) {
        this.pvpStatsGetResponse = response;
        Stats playerOneStats = new Stats();
        playerOneStats.setWins(response.getWins() + response.getOpponentForfeits());
        int games = response.getTotalPlayed();
        playerOneStats.setGamesPlayed(games);
        // Guards against dividing by zero when no games were played; for example, a total of 750
        // over 3 games gives 250.
        playerOneStats.setAverageScore(games > 0 ? response.getTotalScore()/games : 0);
        playerOneStats.setHighestScore(response.getHighScore());
        playerOneStats.setLowestScore(response.getLowScore());
        cachedStats.put(userIds[0], playerOneStats);

        Stats playerTwoStats = new Stats();
        playerTwoStats.setWins(response.getLosses() + response.getForfeits());
        playerTwoStats.setGamesPlayed(games);
        playerTwoStats.setAverageScore(games > 0 ? response.getOpponentTotalScore()/games : 0);
        playerTwoStats.setHighestScore(response.getOpponentHighScore());
        playerTwoStats.setLowestScore(response.getOpponentLowScore());
        cachedStats.put(userIds[1], playerTwoStats);
    }

    /**
     * Lazily creates one TypeToken so Gson can resolve the generic APIResponse type when parsing.
     */
    public static TypeToken<APIResponse<PVPStatsGetResponse>> getTypeTokenStatsGetResponse() {
        if (typeTokenStatsGetResponse == null) {
            typeTokenStatsGetResponse = new TypeToken<APIResponse<PVPStatsGetResponse>>() {};
        }
        return typeTokenStatsGetResponse;
    }

    /**
     * The network callback may arrive after the view is gone, so views are touched only while
     * getView is non-null.
     */
    private void onStatsLoaded() {
        if (getView() != null) {
            updatePlayerInfo();
            updateHeadToHeadStats();
        }
    }

    private void updateHeadToHeadStats() {
        float[] winRatio = new float[2];
        int[] wins = new int[2];
        int[] highestScore = new int[2];
        int[] lowestScore = new int[2];
        int[] averageScore = new int[2];
        for (int i = 0; i < userIds.length; i++) {
            // A player with no cached stats gets an empty Stats so the row still renders.
            Stats stats = cachedStats.get(userIds[i]);
            if (stats == null) {
                stats = new Stats();
            }
            winRatio[i] = 0;
            if (stats.getGamesPlayed() > 0) {
                // Win ratio as a percentage; 3 wins in 4 games gives 75.
                winRatio[i] = (((float)stats.getWins()/(float)stats.getGamesPlayed())) * 100;
            }
            wins[i] = stats.getWins();
            highestScore[i] = stats.getHighestScore();
            lowestScore[i] = stats.getLowestScore();
            averageScore[i] = stats.getAverageScore();
        }
        HeadToHeadStatsItem item = (HeadToHeadStatsItem)getView().findViewById(R.id.win_ratio_container);
        HeadToHeadStatsItem winStats = (HeadToHeadStatsItem)getView().findViewById(R.id.wins_container);
        HeadToHeadStatsItem highestScoreStats = (HeadToHeadStatsItem)getView().findViewById(R.id.highest_score_container);
        HeadToHeadStatsItem lowestScoreStats = (HeadToHeadStatsItem)getView().findViewById(R.id.lowest_score_container);
        HeadToHeadStatsItem averageScoreStats = (HeadToHeadStatsItem)getView().findViewById(R.id.average_score_container);
        HeadToHeadStatsItem winStreakStats = (HeadToHeadStatsItem)getView().findViewById(R.id.win_streak_container);

        // Each row's maximum is the larger of the two values, so the leading side fills its bar.
        // The bar takes the truncated ratio while the label rounds, so 66.67 gives a bar value of
        // 66 and the text 67%.
        item.setMaximumValue(Math.max((int)winRatio[0], (int)winRatio[1]));
        item.setCenterText(getString(R.string.win_ratio));
        item.setLeftValue((int)winRatio[0]);
        item.setRightValue((int)winRatio[1]);
        item.setLeftText(String.format("%.0f%%", winRatio[0]));
        item.setRightText(String.format("%.0f%%", winRatio[1]));

        winStats.setMaximumValue(Math.max(wins[0], wins[1]));
        winStats.setCenterText(getString(R.string.wins));
        winStats.setLeftValue(wins[0]);
        winStats.setRightValue(wins[1]);
        winStats.setLeftText(String.valueOf(wins[0]));
        winStats.setRightText(String.valueOf(wins[1]));

        highestScoreStats.setMaximumValue(Math.max(highestScore[0], highestScore[1]));
        highestScoreStats.setCenterText(getString(R.string.highest_score));
        highestScoreStats.setLeftValue(highestScore[0]);
        highestScoreStats.setRightValue(highestScore[1]);
        highestScoreStats.setLeftText(String.valueOf(highestScore[0]));
        highestScoreStats.setRightText(String.valueOf(highestScore[1]));

        // The lowest and average rows are scaled against the larger highest score, the same
        // maximum as the highest-score row.
        lowestScoreStats.setMaximumValue(Math.max(highestScore[0], highestScore[1]));
        lowestScoreStats.setCenterText(getString(R.string.lowest_score));
        lowestScoreStats.setLeftValue(lowestScore[0]);
        lowestScoreStats.setRightValue(lowestScore[1]);
        lowestScoreStats.setLeftText(String.valueOf(lowestScore[0]));
        lowestScoreStats.setRightText(String.valueOf(lowestScore[1]));

        averageScoreStats.setMaximumValue(Math.max(highestScore[0], highestScore[1]));
        averageScoreStats.setCenterText(getString(R.string.average_score));
        averageScoreStats.setLeftValue(averageScore[0]);
        averageScoreStats.setRightValue(averageScore[1]);
        averageScoreStats.setLeftText(String.valueOf(averageScore[0]));
        averageScoreStats.setRightText(String.valueOf(averageScore[1]));

        // The streak's sign decides the side: positive credits the left player and negative the
        // right, and the absolute value is both the maximum and the shown count. A streak of -3
        // shows 0 on the left and 3 on the right.
        winStreakStats.setMaximumValue(Math.abs(pvpStatsGetResponse.getWinLossStreak()));
        winStreakStats.setCenterText(getString(R.string.win_streak));

        if (pvpStatsGetResponse.getWinLossStreak() > 0) {
            winStreakStats.setLeftValue(pvpStatsGetResponse.getWinLossStreak());
            winStreakStats.setRightValue(0);
            winStreakStats.setLeftText(String.valueOf(pvpStatsGetResponse.getWinLossStreak()));
            winStreakStats.setRightText(String.valueOf(0));
        } else if (pvpStatsGetResponse.getWinLossStreak() < 0) {
            winStreakStats.setLeftValue(0);
            winStreakStats.setRightValue(Math.abs(pvpStatsGetResponse.getWinLossStreak()));
            winStreakStats.setLeftText(String.valueOf(0));
            winStreakStats.setRightText(String.valueOf(Math.abs(pvpStatsGetResponse.getWinLossStreak())));
        } else {
            winStreakStats.setLeftValue(0);
            winStreakStats.setRightValue(0);
            winStreakStats.setLeftText(String.valueOf(0));
            winStreakStats.setRightText(String.valueOf(0));
        }

    }

    private void updatePlayerInfo() {
        // User.get may return null; then the name is blank, the level is 0 for the other player,
        // and the avatar is set from the ID with no picture URL.
        User[] users = new User[] {User.get(userIds[0]), User.get(userIds[1])};
        LevelBadge[] levelBadge = new LevelBadge[] {
                (LevelBadge)getView().findViewById(R.id.player_left_level_badge),
                (LevelBadge)getView().findViewById(R.id.player_right_level_badge) };
        TextView[] userName = new TextView[] {
                (TextView)getView().findViewById(R.id.player_left_name),
                (TextView)getView().findViewById(R.id.player_right_name) };
        ImageView[] avatar = new ImageView[] {
                (ImageView)getView().findViewById(R.id.player_left_avatar),
                (ImageView)getView().findViewById(R.id.player_right_avatar) };

        for (int i = 0; i < userIds.length; i++) {
            long id = userIds[i];
            User user = users[i];
            // The signed-in player's level comes from AchievementManager rather than the User
            // record.
            if (id == Preferences.getInstance().getUserId()) {
                levelBadge[i].setLevel(AchievementManager.getInstance().getLevel());
            } else {
                levelBadge[i].setLevel(user != null ? user.getLevel() : 0);
            }
            userName[i].setText(user != null ? user.getDisplayName() : "");
            Avatars.setAvatar(avatar[i], user != null ? user.getPictureUrlMedium() : null, id);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so the IDs survive recreation; onViewStateRestored puts them back.
        outState.putLongArray("userIds", userIds);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("userIds")) {
            // Replaces the array read from the arguments with the saved one.
            userIds = savedInstanceState.getLongArray("userIds");
        }
    }

    /**
     * Builder-style setup that stores both IDs in the arguments onRootCreated reads, and returns
     * this for chaining.
     */
    public HeadToHeadStatsFragment withIds(long leftUserId, long rightUserId) {
        Bundle args = new Bundle();
        args.putLong("key.user_left", leftUserId);
        args.putLong("key.user_right", rightUserId);
        setArguments(args);
        return this;
    }

    public HeadToHeadStatsFragment withTargetFragment(Fragment stats) {
        // Request code 0; the click handlers use the target only when it is a StatsTabbedFragment.
        setTargetFragment(stats, 0);
        return this;
    }

}
