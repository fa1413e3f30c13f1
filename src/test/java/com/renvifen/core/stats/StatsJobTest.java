package com.renvifen.core.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StatsJobTest {
    @Before
    public void start() throws Exception {
        GameServer.start();
    }

    @After
    public void stop() {
        GameServer.stop();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void signUp() throws InterruptedException {
        final AtomicReference<Object> login = new AtomicReference<>();
        UserController.createUser(new UserController.LoginListener() {
            @Override public void onSuccess(LoginResponse response) { login.set(response); }
            @Override public void onCancel() { login.set("cancel"); }
            @Override public void onFailure(int code, String message) { login.set(message); }
        });
        until(() -> login.get() != null);
        assertTrue(String.valueOf(login.get()), login.get() instanceof LoginResponse);
    }

    @Test
    public void fromAGameTheHeadToHeadAndThePlayersOwnStatsShowTheResult() throws Exception {
        signUp();
        final AtomicReference<Object> created = new AtomicReference<>();
        GameManager.createRandomGame(new LoadGameListener() {
            @Override public void onGame(String gameId) { created.set(gameId); }
            @Override public void onFailure(FailureReason reason) { created.set(reason); }
        });
        until(() -> created.get() != null);
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.id", (String) created.get()).toIntent()).setup().get();
        until(() -> game.findViewById(R.id.rollButton).isShown());
        String opponent = GameManager.getGame((String) created.get()).getOpponentPlayer().getDisplayName();
        shadowOf(game).clickMenuItem(R.id.menu_forfeit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> GameManager.getGame((String) created.get()).isGameOver());

        // Head to head: the resignation is the opponent's win, not also the player's loss.
        shadowOf(game).clickMenuItem(R.id.menu_stats);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), intent.getComponent().getClassName());
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
        until(() -> text(stats, R.id.win_ratio_container, R.id.right_label).equals("100%"));
        assertEquals(opponent, text(stats, R.id.player_right_name));
        assertEquals("0%", text(stats, R.id.win_ratio_container, R.id.left_label));
        assertEquals("0 1", text(stats, R.id.wins_container, R.id.left_label) + " " + text(stats, R.id.wins_container, R.id.right_label));
        assertEquals("0 1", text(stats, R.id.win_streak_container, R.id.left_label) + " " + text(stats, R.id.win_streak_container, R.id.right_label));

        // The player's own stats: one game, a forfeit, the stars it earned and the way to level 2.
        stats.findViewById(R.id.my_stats).performClick();
        until(() -> stats.findViewById(R.id.stats_games_played) != null && text(stats, R.id.stats_games_played).equals("1"));
        String me = Preferences.getInstance().getName();
        assertEquals(me + " | 5 XP", text(stats, R.id.name_and_xp));
        assertEquals("15 XP needed to reach level 2", text(stats, R.id.level));
        assertEquals("0% 0 0 0 1", text(stats, R.id.stats_win_ratio) + " " + text(stats, R.id.stats_wins) + " " + text(stats, R.id.stats_losses)
                + " " + text(stats, R.id.stats_draws) + " " + text(stats, R.id.stats_forfeits));
        stats.findViewById(R.id.head_to_head_stats).performClick();
        until(() -> stats.findViewById(R.id.stats_games_played) == null && stats.findViewById(R.id.wins_container).isShown());
    }

    static String text(Activity activity, int... ids) {
        View view = activity.findViewById(ids[0]);
        for (int i = 1; i < ids.length; i++) {
            view = view.findViewById(ids[i]);
        }
        return ((TextView) view).getText().toString();
    }
}
