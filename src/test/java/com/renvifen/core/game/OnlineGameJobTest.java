package com.renvifen.core.game;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.renvifen.core.Online;
import com.renvifen.core.game.eoto.EotoView;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameUpdatedEvent;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.NewGameMenuActivity;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.scratchers.ScratcherDialog;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.game.ScoreCalculator;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    private Intent started() throws InterruptedException {
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    private static int turns(DicePlayer player) {
        return player.getState() == null ? 0 : player.getState().getTurnCount();
    }

    /** Starts a random game from home's new game menu and opens it. */
    private GameActivity openRandomGame() throws InterruptedException {
        Online.use(Online.guest());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mainMenuNewGameButton).performClick();
        NewGameMenuActivity menu = Robolectric.buildActivity(NewGameMenuActivity.class, started()).setup().get();
        menu.findViewById(R.id.randomButton).performClick();
        return Robolectric.buildActivity(GameActivity.class, started()).setup().get();
    }

    /**
     * Plays one turn on the board: three rolls holding the first die (and a bonus roll if asked),
     * checks each open row's pending score, plays the best row, and waits until the turn has posted
     * and the stand-in opponent has played as many.
     */
    private void playTurn(GameActivity activity, boolean bonusRoll) throws InterruptedException {
        String gameId = activity.getIntent().getStringExtra("game.id");
        View rollButton = activity.findViewById(R.id.rollButton);
        ViewGroup board = activity.findViewById(R.id.scoreboard);
        await(() -> rollButton.isShown() && rollButton.isEnabled());
        int played = turns(GameManager.getGame(gameId).getDevicePlayer()) + 1;
        for (int roll = 0; roll < (bonusRoll ? 4 : 3); roll++) {
            rollButton.performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            if (roll == 0) activity.findViewById(R.id.dice1).performClick();
        }
        DiceGame game = GameManager.getGame(gameId);
        DicePlayer me = game.getDevicePlayer();
        int best = -1, bestScore = -1;
        for (DiceGame.ScoreTypes type : DiceGame.ScoreTypes.values()) {
            if (me.getState().getScore(type) < 0) {
                String text = ((TextView) ((ViewGroup) board.getChildAt(type.getId())).getChildAt(1)).getText().toString();
                assertEquals(String.valueOf(ScoreCalculator.calculate(type, game.getCurrentTurn(), game.hasPlayedFiveOfKind(me))), text);
                if (Integer.parseInt(text) > bestScore) {
                    bestScore = Integer.parseInt(text);
                    best = type.getId();
                }
            }
        }
        board.getChildAt(best).performClick();
        activity.findViewById(R.id.playButton).performClick();
        await(() -> {
            DiceGame now = GameManager.getGame(gameId);
            return now != null && turns(now.getDevicePlayer()) == played && turns(now.getOpponentPlayer()) >= played;
        });
    }

    /** The scratch cards the device holds when it learns that a game is over. */
    public static class GameEnd {
        Integer cards;

        public void onEvent(GameUpdatedEvent event) {
            DiceGame game = GameManager.getGame(event.gameId);
            if (cards == null && game != null && game.isGameOver()) cards = InventoryManager.getQuantity(CommodityKey.UnknownScratcher);
        }
    }

    /** The options menu as the action bar builds it. */
    private static Menu optionsMenu(GameActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Plays the game's 13 turns, a bonus roll in the first, and returns the scratch cards the device
     * held when it learnt that the game was over.
     */
    private int playToTheEnd(GameActivity activity) throws InterruptedException {
        String gameId = activity.getIntent().getStringExtra("game.id");
        int bonusRolls = await(() -> InventoryManager.getLineItem(CommodityKey.BonusRolls)).getQuantity();
        GameEnd end = new GameEnd();
        com.renvifen.core.Application.getEventBus().register(end);
        for (int turn = 0; turn < 13; turn++) {
            // In the first turn the roll button offers a bonus roll after the third roll.
            playTurn(activity, turn == 0);
            // A game between players grants no free rolls: the one used came from the inventory.
            if (turn == 0) assertEquals(bonusRolls - 1, InventoryManager.getQuantity(CommodityKey.BonusRolls));
        }
        await(() -> GameManager.getGame(gameId) != null && GameManager.getGame(gameId).isGameOver());
        com.renvifen.core.Application.getEventBus().unregister(end);
        InventoryManager.forceUpdate();
        await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == bonusRolls - 1);
        return end.cards;
    }

    @Test
    public void aRandomOpponentGameIsPlayedToTheEnd() throws Exception {
        GameActivity activity = openRandomGame();
        String gameId = activity.getIntent().getStringExtra("game.id");
        // As the first player the device's last turn goes alone: the card the game earned comes later.
        assertEquals(0, playToTheEnd(activity));
        DiceGame game = GameManager.getGame(gameId);
        View eogo = activity.findViewById(R.id.eogoView);
        await(eogo::isShown);
        int mine = game.getDevicePlayer().getScore(), theirs = game.getOpponentPlayer().getScore();
        assertEquals(String.valueOf(mine), text(eogo, R.id.score));
        assertEquals(String.valueOf(theirs), text(eogo, R.id.opponentScore));
        int result = mine > theirs ? R.string.eogo_you_won : mine < theirs ? R.string.eogo_you_lost : R.string.eogo_you_tied;
        assertEquals(app.getString(result), text(eogo, R.id.resultText));
    }

    @Test
    public void aChallengeIsPlayedAsSecondPlayerAndItsLastTurnBringsTheCardItEarned() throws Exception {
        Bundle me = Online.guest();
        Online.use(me);
        String gameId = GameServer.challenge(me.getString(Preferences.USERNAME));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Online.row(home.findViewById(R.id.gameList), gameId).performClick();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, started()).setup().get();
        // The device's 13th turn ends the game: it goes out with the inventory update, and the card is offered.
        assertEquals(1, playToTheEnd(activity));
        // The awards the game completed show first, each closed from its button.
        await(() -> {
            View close = activity.findViewById(R.id.dismiss);
            if (close != null && close.isShown()) close.performClick();
            return activity.getFragmentManager().findFragmentByTag(ScratcherDialog.TAG);
        });
    }

    @Test
    public void resigningIsOfferedOnceTheGameIsUnderwayAndEndsItAsAForfeit() throws Exception {
        GameActivity activity = openRandomGame();
        String gameId = activity.getIntent().getStringExtra("game.id");
        // Before the opponent has played, the game is not yet accepted and cannot be resigned.
        await(() -> GameManager.getGame(gameId));
        assertFalse(optionsMenu(activity).findItem(R.id.menu_forfeit).isVisible());
        playTurn(activity, false);
        // The drop-down over the board tells what the opponent played: its first turn fills the first row.
        DiceGame played = GameManager.getGame(gameId);
        String move = played.getOpponentName() + " played " + played.getOpponentPlayer().getState().getGameBoard()[0] + " on "
                + DiceGame.ScoreTypes.values()[0].toPrettyString();
        await(() -> activity.findViewById(R.id.previous_move) != null && move.equals(((TextView) activity.findViewById(R.id.previous_move)).getText().toString()));
        assertTrue(optionsMenu(activity).findItem(R.id.menu_forfeit).isVisible());
        // A game that can be nudged is listed over the board, before the new game entry.
        EotoView eoto = activity.findViewById(R.id.eotoView);
        eoto.updateList(new ArrayList<>(), new ArrayList<>(Collections.singletonList(GameManager.getSummary(gameId))), new ArrayList<>());
        assertEquals(2, ((ViewGroup) eoto.findViewById(R.id.entryContainer)).getChildCount());
        shadowOf(activity).clickMenuItem(R.id.menu_forfeit);
        AlertDialog prompt = Online.dialogAfter(null);
        // Back closes the prompt without a button, and resigning is offered again.
        prompt.onBackPressed();
        ShadowLooper.idleMainLooper();
        shadowOf(activity).clickMenuItem(R.id.menu_forfeit);
        Online.dialogAfter(prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View eogo = activity.findViewById(R.id.eogoView);
        await(eogo::isShown);
        assertEquals(app.getString(R.string.eogo_you_forfeited), text(eogo, R.id.resultText));
        assertEquals(GameManager.getGame(gameId).getOpponentId(), GameManager.getGame(gameId).getWinningPlayerId());
        // The game list is still to tell of the end after another refresh.
        DiceGameSummary ended = await(() -> {
            DiceGameSummary summary = GameManager.getSummary(gameId);
            return summary != null && summary.shouldShowEndOfGameOverlay() ? summary : null;
        });
        GameManager.updateSummaries();
        await(() -> GameManager.getSummary(gameId) != ended);
        assertTrue(GameManager.getSummary(gameId).shouldShowEndOfGameOverlay());
    }
}
