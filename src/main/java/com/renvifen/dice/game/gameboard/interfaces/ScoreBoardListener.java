package com.renvifen.dice.game.gameboard.interfaces;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;

/**
 * Events raised by the score board: a tap on a row passes the row's score type.
 */
public interface ScoreBoardListener {
    public void onScoreClicked(DiceGame.ScoreTypes type);
}
