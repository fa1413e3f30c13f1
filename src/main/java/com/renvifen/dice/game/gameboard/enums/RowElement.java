package com.renvifen.dice.game.gameboard.enums;

/**
 * Parts of a score board row for ScoreBoard.getView: the whole row, or the device user's or the
 * opponent's score cell.
 */
public enum RowElement {
  WHOLE_ROW, USER_SCORE, OPPONENT_SCORE
}
