/*
 * Defines the footer's callbacks: a die toggled by index, roll, bonus roll, incentivized action,
 * dialog requests, buying bonus rolls and play.
 */
package com.renvifen.dice.game.gameboard.interfaces;

import com.renvifen.core.game.controller.DialogType;

public interface GameBoardFooterListener {
  public void onDieToggled(int index, boolean selected);
  public void onRoll();
  public void onBonusRoll();
  public void onIncentivized();
  public void showDialog(DialogType type);
  public void onBuyBonusRolls();
  public void onPlay();
}
