package com.renvifen.dice.tutorial;

import com.renvifen.core.newGameMenu.api.v2.DiceState;

public class DiceStateBuilder {
    public static String TAG=DiceStateBuilder.class.getCanonicalName();

    private int[] gameboard;
    private int[] currentTurn = new int[5];
    private int move;
    private boolean turnOver;

    public DiceStateBuilder withGameboard(int[] gameboard) {
        this.gameboard = gameboard;
        return this;
    }

    public DiceStateBuilder withTurnOver(boolean val) {
        this.turnOver = val;
        return this;
    }

    public DiceState build() {
        DiceState diceState = new DiceState();
        diceState.setGameBoard(this.gameboard);
        diceState.setCurrentTurn(this.currentTurn);
        diceState.setMove(this.move);
        diceState.setTurnOver(this.turnOver);
        return diceState;
    }

}
