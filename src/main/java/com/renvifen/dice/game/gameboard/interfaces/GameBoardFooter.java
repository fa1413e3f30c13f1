/*
 * Defines the game board footer. It is set up with an Activity and a listener, loads a DiceGame,
 * refreshes, locks or unlocks its dice, and returns the view for a FooterButton. It also acts as a
 * DiceGame.RollDelegate.
 */
package com.renvifen.dice.game.gameboard.interfaces;

import android.app.Activity;
import android.view.View;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.gameboard.enums.FooterButton;

public interface GameBoardFooter extends DiceGame.RollDelegate {
  public void init(Activity activity);
  public void setListener(GameBoardFooterListener listener);
  public void loadGame(DiceGame game);
  public void refreshDice();
  public void lock();
  public void unlock();
  public View getButton(FooterButton which);
}
