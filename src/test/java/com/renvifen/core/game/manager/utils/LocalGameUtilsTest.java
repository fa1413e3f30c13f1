/*
 * Checks how a fully played local game is settled. The helper plays every turn through
 * LocalGameUtils.playTurn and then reads the game back from GameManager. The test compares the
 * winner's score, the status and the winning player id for two wins and a draw.
 */
package com.renvifen.core.game.manager.utils;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.impls.LocalGameManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalGameUtilsTest {
    /**
     * Plays a whole local game turn by turn as LocalGameManager does, player 1 scoring p1 and player 2 p2 in
     * every row, and returns it as stored.
     */
    private static DiceGame play(int p1, int p2) {
        DiceGame game = LocalGameManager.createLocalGame();
        // The 26 turns are 13 rows for each of two players. turn / 2 picks the row, so row k is
        // filled on turns 2k and 2k+1, and the even turn goes to player 1.
        for (int turn = 0; turn < 26; turn++) {
            // A game that ended before its 26th turn would fail here.
            assertEquals(false, game.isGameOver());
            LocalGameUtils.playTurn(game, game.play(DiceGame.ScoreTypes.values()[turn / 2], turn % 2 == 0 ? p1 : p2));
        }
        // The game is read back from GameManager, so the assertions see the stored result rather
        // than only the local object.
        return GameManager.getGame(game.getGameId());
    }

    @Test
    public void theHigherScoreWinsAndEqualScoresDraw() {
        Bundle user = new Bundle();
        user.putString(Preferences.USER_ID, "7");
        Preferences.set(RuntimeEnvironment.getApplication(), user);

        for (int[] scores : new int[][]{{3, 2}, {2, 3}}) {
            DiceGame game = play(scores[0], scores[1]);
            DicePlayer winner = scores[0] > scores[1] ? game.getPlayer1() : game.getPlayer2();
            // Each row scores the same, so the winner's total is 13 times its per-row score: for
            // {3, 2}, player 1 ends with 39.
            assertEquals(13 * Math.max(scores[0], scores[1]), winner.getScore());
            assertEquals(4, game.getStatus());
            assertEquals(winner.getUserId(), game.getWinningPlayerId());
        }
        DiceGame draw = play(2, 2);
        // Equal totals give status 5 and winning id -2, where a won game above gives 4 and the
        // winner's user id.
        assertEquals(5, draw.getStatus());
        assertEquals(-2L, draw.getWinningPlayerId());
    }
}
