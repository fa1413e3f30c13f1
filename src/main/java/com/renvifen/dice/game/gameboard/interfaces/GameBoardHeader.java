/*
 * Defines the game board header, which loads a DiceGame and reports to a GameBoardHeaderListener.
 */
package com.renvifen.dice.game.gameboard.interfaces;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;

public interface GameBoardHeader {
    public void loadGame(DiceGame game);
    public void setListener(GameBoardHeaderListener listener);
}
