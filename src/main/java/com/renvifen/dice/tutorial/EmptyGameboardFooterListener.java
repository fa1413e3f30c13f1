package com.renvifen.dice.tutorial;

import com.renvifen.core.game.controller.DialogType;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooterListener;

public class EmptyGameboardFooterListener implements GameBoardFooterListener {
    @Override
    public void onPlay() { }

    @Override
    public void onRoll() { }

    @Override
    public void onBonusRoll() { }

    @Override
    public void onBuyBonusRolls() { }

    @Override
    public void onDieToggled(int i, boolean b) { }

    @Override
    public void showDialog(DialogType dialogType) { }

    @Override
    public void onIncentivized() { }
}
