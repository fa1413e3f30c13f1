package com.renvifen.dice.tutorial;

import com.renvifen.dice.game.gameboard.GameBoard;

public abstract class TutorialStep {
    public static String TAG=TutorialStep.class.getCanonicalName();

    protected TutorialStep thisStep = this;

    public abstract void execute(GameBoard gameBoard, TutorialStepListener listener);

    /**
     * Called if the user skips out of the tutorial step, useful for cleanup of
     * UI
     */
    public void onInterrupt(GameBoard gameBoard) {}

}
