/*
 * Defines the score board. It loads a game, reports to a ScoreBoardListener, and returns the view
 * for a score type's row element. It also scrolls to a score type after a given delay and sets a
 * pending score value for a type.
 */
package com.renvifen.dice.game.gameboard.interfaces;

import android.view.View;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.gameboard.enums.RowElement;

public interface ScoreBoard {
    public void onNewGameLoaded();
    public void loadGame(DiceGame game);
    public void setScoreBoardListener(ScoreBoardListener listener);
    public View getView(DiceGame.ScoreTypes type, RowElement element);
    public void scrollTo(DiceGame.ScoreTypes type, int delay);

    public void setPendingScore(DiceGame.ScoreTypes type, int value);
}
