/*
 * Forfeits a freshly created game as a guest and checks what the stats screen shows for it. The
 * test waits for the board, resigns through the menu and its confirm dialog, and follows the
 * intent the stats menu item starts. It then reads labels with text on the head-to-head view,
 * switches to the player's own stats and back. Online.start runs before each test and Online.stop
 * after it.
 */
package com.renvifen.core.stats;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StatsJobTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    @Test
    public void fromAGameTheHeadToHeadAndThePlayersOwnStatsShowTheResult() throws Exception {
        Online.guest();
        String created = Online.newGame(GameManager::createRandomGame);
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.id", created).toIntent()).setup().get();
        await(() -> game.findViewById(R.id.rollButton).isShown());
        String opponent = GameManager.getGame(created).getOpponentPlayer().getDisplayName();
        // Forfeiting takes two steps: the menu item only opens an AlertDialog, and its positive
        // button resigns. The await lets the game reach game over before stats are opened.
        shadowOf(game).clickMenuItem(R.id.menu_forfeit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> GameManager.getGame(created).isGameOver());

        // Head to head: the resignation is the opponent's win, not also the player's loss.
        shadowOf(game).clickMenuItem(R.id.menu_stats);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), intent.getComponent().getClassName());
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
        // The stats load after setup, so the test waits for the opponent's 100% before reading the
        // rest. Each pair of labels is joined left then right.
        await(() -> text(stats, R.id.win_ratio_container, R.id.right_label).equals("100%"));
        assertEquals(Preferences.getInstance().getName(), text(stats, R.id.player_left_name));
        assertEquals(opponent, text(stats, R.id.player_right_name));
        assertEquals("0%", text(stats, R.id.win_ratio_container, R.id.left_label));
        assertEquals("0 1", text(stats, R.id.wins_container, R.id.left_label) + " " + text(stats, R.id.wins_container, R.id.right_label));
        assertEquals("0 1", text(stats, R.id.win_streak_container, R.id.left_label) + " " + text(stats, R.id.win_streak_container, R.id.right_label));

        // The player's own stats: one game, a forfeit, its stars and the first-game goal's reward, and the way to level 2.
        stats.findViewById(R.id.my_stats).performClick();
        // Switching to the player's own stats swaps the views, so stats_games_played is
        // null-checked before its text is read.
        await(() -> stats.findViewById(R.id.stats_games_played) != null && text(stats, R.id.stats_games_played).equals("1"));
        String me = Preferences.getInstance().getName();
        assertEquals(me + " | 15 XP", text(stats, R.id.name_and_xp));
        assertEquals("5 XP needed to reach level 2", text(stats, R.id.level));
        // Win ratio, wins, losses, draws and forfeits are joined with spaces. A single forfeit
        // counts only as a forfeit, so the expected string is 0% 0 0 0 1.
        assertEquals("0% 0 0 0 1", text(stats, R.id.stats_win_ratio) + " " + text(stats, R.id.stats_wins) + " " + text(stats, R.id.stats_losses)
                + " " + text(stats, R.id.stats_draws) + " " + text(stats, R.id.stats_forfeits));
        stats.findViewById(R.id.head_to_head_stats).performClick();
        await(() -> stats.findViewById(R.id.stats_games_played) == null && stats.findViewById(R.id.wins_container).isShown());
    }

    /**
     * The first id is looked up in the activity and each later id inside the view before it; the
     * last view is cast to TextView. A missing view throws, so callers wait for it to exist first.
     */
    static String text(Activity activity, int... ids) {
        View view = activity.findViewById(ids[0]);
        for (int i = 1; i < ids.length; i++) {
            view = view.findViewById(ids[i]);
        }
        return ((TextView) view).getText().toString();
    }
}
