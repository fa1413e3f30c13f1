package com.renvifen.dice.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.newGameMenu.NewGameMenuActivity;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoard;
import com.renvifen.dice.game.gameboard.widgets.DiceButton;
import com.renvifen.yahtzee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalGameTest {
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A signed-in user "Ann" starts a local game, playing both seats, from the new game menu. */
    private static GameActivity startLocalGame() {
        Bundle user = new Bundle();
        user.putString(Preferences.USER_ID, "7");
        user.putString(Preferences.USERNAME, "Ann");
        Preferences.set(RuntimeEnvironment.getApplication(), user);

        Activity menu = Robolectric.buildActivity(NewGameMenuActivity.class).setup().get();
        menu.findViewById(R.id.localPlay).performClick();
        Intent intent = Shadows.shadowOf(menu).getNextStartedActivity();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void localGameIsPlayedToTheEndFromTheNewGameMenu() {
        GameActivity activity = startLocalGame();
        String gameId = activity.getIntent().getStringExtra("game.id");
        ScoreBoard scoreBoard = ((GameBoard) activity.findViewById(R.id.gameboardLayout)).getScoreBoard();
        DiceButton held = (DiceButton) activity.findViewById(R.id.dice1);

        for (int turn = 0; turn < 26; turn++) {
            DiceGame game = GameManager.getGame(gameId);
            DicePlayer player = game.getActivePlayer();
            assertSame(turn % 2 == 0 ? game.getPlayer1() : game.getPlayer2(), player);
            int heldValue = 0;
            for (int roll = 0; roll < 3; roll++) {
                activity.findViewById(R.id.rollButton).performClick();
                idle();
                if (roll == 0) {
                    held.performClick();
                    heldValue = held.getValue();
                }
            }
            assertEquals(heldValue, held.getValue());

            // Every open row shows what the dice would score there; the best one is played
            DiceGame.ScoreTypes best = null;
            int bestScore = -1;
            for (DiceGame.ScoreTypes type : DiceGame.ScoreTypes.values()) {
                if (player.getState().getScore(type) < 0) {
                    int score = ScoreCalculator.calculate(type, game.getCurrentTurn(), game.hasPlayedFiveOfKind(player));
                    assertEquals(String.valueOf(score), ((TextView) scoreBoard.getView(type, RowElement.USER_SCORE)).getText().toString());
                    if (score > bestScore) {
                        bestScore = score;
                        best = type;
                    }
                }
            }
            scoreBoard.getView(best, RowElement.WHOLE_ROW).performClick();
            activity.findViewById(R.id.playButton).performClick();
            idle();
            assertEquals(turn / 2 + 1, player.getState().getTurnCount());
        }

        // The end-of-game view names the player with the higher score the winner
        DiceGame game = GameManager.getGame(gameId);
        DicePlayer ann = game.getPlayer1();
        int other = game.getPlayer2().getScore();
        assertTrue(game.isGameOver());
        View eogo = activity.findViewById(R.id.eogoView);
        assertTrue(eogo.isShown());
        int result = ann.getScore() > other ? R.string.eogo_you_won : ann.getScore() < other ? R.string.eogo_you_lost : R.string.eogo_you_tied;
        assertEquals(activity.getString(result), text(eogo, R.id.resultText));
        assertEquals("Ann", text(eogo, R.id.username));
        assertEquals(String.valueOf(ann.getScore()), text(eogo, R.id.score));
        assertEquals(String.valueOf(other), text(eogo, R.id.opponentScore));
        // No roll or turn failed on the way
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRowPickedAndThenChangedForAnotherGoesBackToGrey() {
        GameActivity activity = startLocalGame();
        ScoreBoard scoreBoard = ((GameBoard) activity.findViewById(R.id.gameboardLayout)).getScoreBoard();
        activity.findViewById(R.id.rollButton).performClick();
        idle();

        // CHANCE is picked, then ONES instead: CHANCE shows its score in grey again, as not yet played
        scoreBoard.getView(DiceGame.ScoreTypes.CHANCE, RowElement.WHOLE_ROW).performClick();
        scoreBoard.getView(DiceGame.ScoreTypes.ONES, RowElement.WHOLE_ROW).performClick();
        assertEquals(Color.GRAY, ((TextView) scoreBoard.getView(DiceGame.ScoreTypes.CHANCE, RowElement.USER_SCORE)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) scoreBoard.getView(DiceGame.ScoreTypes.ONES, RowElement.USER_SCORE)).getCurrentTextColor());
    }
}
