// Stand-in for Google Play games services: keeps, per signed-in account, each leaderboard's best score
// and each achievement's steps and unlock on the device; the leaderboard and achievements screens'
// intents carry what it holds.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final PlayersApi Players = new PlayersApi();

    /** Account name to {"leaderboard:id" to best score, "steps:id" to steps, "unlocked:id" to 1}. */
    private static final Map<String, HashMap<String, Long>> held = new HashMap<>();

    private static HashMap<String, Long> held(GoogleApiClient client) {
        HashMap<String, Long> values = held.get(client.accountName());
        if (values == null) {
            values = new HashMap<>();
            held.put(client.accountName(), values);
        }
        return values;
    }

    private static void keepHighest(GoogleApiClient client, String key, long value) {
        Long current = held(client).get(key);
        if (current == null || value > current) {
            held(client).put(key, value);
        }
    }

    public static final class LeaderboardsApi {
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            keepHighest(client, "leaderboard:" + leaderboardId, score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                    .putExtra("leaderboardId", leaderboardId).putExtra("held", new HashMap<>(held(client)));
        }
    }

    public static final class AchievementsApi {
        public void unlock(GoogleApiClient client, String achievementId) {
            held(client).put("unlocked:" + achievementId, 1L);
        }

        public void setSteps(GoogleApiClient client, String achievementId, int numSteps) {
            keepHighest(client, "steps:" + achievementId, numSteps);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").putExtra("held", new HashMap<>(held(client)));
        }
    }

    public static final class PlayersApi {
        /** Made from the signed-in account, so it stays the same for that account. */
        public String getCurrentPlayerId(GoogleApiClient client) {
            return "local." + UUID.nameUUIDFromBytes(client.accountName().getBytes());
        }
    }
}
