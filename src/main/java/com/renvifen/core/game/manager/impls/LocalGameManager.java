/*
 * Plays games entirely on the device. Turns and forfeits change the passed game through
 * LocalGameUtils, and the listener is called at once with null achievements; no conflict or
 * failure is ever reported. createGame and rematch ignore their arguments and always start a fresh
 * local game.
 */
package com.renvifen.core.game.manager.impls;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.game.manager.utils.LocalGameUtils;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;

/**
 * This is where we do local stuff. This is currently not much but allows you to play against yourself.
 */
public class LocalGameManager extends BaseGameManager  {

    @Override
    public void rematch(DiceGame gameToRematch, Enums.StartContext startContext, LoadGameListener loadGameListener) {
        loadGameListener.onGame(LocalGameManager.createLocalGame().getGameId());
    }

    @Override
    public void forfeit(DiceGame toForfeit, long requestedVersion, TurnPostListener listener) {
        // The forfeit is applied for whichever player is active when it is called.
        LocalGameUtils.forfeit(toForfeit, toForfeit.getActivePlayer());
        listener.onTurnPosted(toForfeit.getGameId(), null);
    }

    /**
     * The listener is not called, so callers waiting on decline get no callback for local games.
     */
    @Override
    public void decline(DiceGame gameToDecline, TurnPostListener listener) {
        //nothing
    }

    @Override
    public void playTurn(DiceGame toPlay, DiceState desiredState, TurnPostListener listener) {
        LocalGameUtils.playTurn(toPlay, desiredState);
        listener.onTurnPosted(toPlay.getGameId(), null);
    }

    @Override
    public void createGame(long userId, Enums.StartContext startContext, LoadGameListener listener) {
        listener.onGame(LocalGameManager.createLocalGame().getGameId());
    }

    /**
     * The game and its summary are both saved before either event is posted, so handlers that read
     * the cache find the new entries.
     */
    public static DiceGame createLocalGame() {
        DiceGame game = LocalGameUtils.createLocalGame();
        save(game);
        DiceGameSummary gameSummary = LocalGameUtils.createGameSummary(game);
        saveSummary(gameSummary);

        postGameUpdated(game);
        postGameListUpdated();

        return game;
    }
}
