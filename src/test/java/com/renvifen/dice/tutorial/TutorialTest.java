package com.renvifen.dice.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.home.HomeTabletJobTest;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.RowElement;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoard;
import com.renvifen.dice.game.tutorial.TutorialActivity;
import com.renvifen.yahtzee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private TutorialActivity activity;

    private static void idle(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        idle(1000);
    }

    @Test
    public void tutorialIsWalkedFromItsStartToItsEnd() throws Exception {
        // The overlay lays its text boxes out again after every layout pass, so frames wait for the clock
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        idle(1000);
        GameBoard gameBoard = (GameBoard) activity.findViewById(R.id.gameboardLayout);
        ScoreBoard scoreBoard = gameBoard.getScoreBoard();
        click(R.id.start);
        click(R.id.rollButton);

        // The scroll step waits until the 5 of a Kind row is scrolled into view
        View board = (View) scoreBoard;
        ScrollView scroll = (ScrollView) board.getParent();
        scroll.scrollTo(0, board.getHeight());
        // The platform reports scrolls when it draws a frame, which the host has no surface for
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        scoreBoard.getView(DiceGame.ScoreTypes.KIND5, RowElement.WHOLE_ROW).performClick();
        click(R.id.playButton);
        assertEquals("50", ((TextView) scoreBoard.getView(DiceGame.ScoreTypes.KIND5, RowElement.USER_SCORE)).getText().toString());

        // The buddy's turn lasts 4 s, then 1 2 3 2 6 is rolled; hold 1 2 3, roll, hold the 4, roll for the straight
        idle(4000);
        click(R.id.rollButton);
        click(R.id.dice1, R.id.dice2, R.id.dice3, R.id.rollButton);
        click(R.id.dice4, R.id.rollButton);
        scoreBoard.getView(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.WHOLE_ROW).performClick();
        assertEquals("40", ((TextView) scoreBoard.getView(DiceGame.ScoreTypes.LARGE_STRAIGHT, RowElement.USER_SCORE)).getText().toString());
        click(R.id.playButton);

        // The last step's text button leads back to the main menu
        View mainTextButton = ((ViewGroup) gameBoard.getGameboardOverlay()).findViewById(com.facebook.android.R.id.button);
        assertTrue(mainTextButton.isShown());
        mainTextButton.performClick();
        idle(1000);
        Intent home = Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(Intents.isTargetAction(home, "home.VIEW"));
        assertTrue(home.getBooleanExtra("com.renvifen.dice.tutorial.tutorial_flow.extra.from_tutorial", false));
        // The tutorial starts home without finishing itself: it is kept out of history, so Back from
        // home does not show it again.
        assertTrue(HomeTabletJobTest.keptOutOfHistory(activity));
    }
}
