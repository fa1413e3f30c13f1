package com.renvifen.dice.tutorial;

import com.renvifen.core.Application;
import com.renvifen.core.game.controller.DialogType;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.dice.game.ScoreCalculator;
import com.renvifen.dice.game.gameboard.GameBoard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TutorialFlow implements GameBoard.Callbacks, TutorialStepListener {
    public static String TAG=TutorialFlow.class.getCanonicalName();

    private List<TutorialStep> steps = new ArrayList<TutorialStep>();
    private int currentStepIndex;
    private GameBoard gameBoard;
    private Date stepStarted;

    public TutorialFlow(TutorialStep... steps) {
        this.steps.addAll(Arrays.asList(steps));
    }

    public void start(GameBoard gameBoard) {
        this.gameBoard = gameBoard;
        this.gameBoard.getHeader().setListener(null);
        stepStarted = new Date();
        currentStepIndex = 0;
        steps.get(currentStepIndex).execute(gameBoard, this);

    }

    @Override
    public void onComplete(TutorialStep step) {
        currentStepIndex = steps.indexOf(step);
        if (currentStepIndex+1 < steps.size()) {
            logStepComplete(currentStepIndex, stepStarted, false);
            stepStarted = new Date();
            currentStepIndex++;
            steps.get(currentStepIndex).execute(this.gameBoard, this);
        } else {
            logStepComplete(currentStepIndex, stepStarted, true);
            tutorialFinished();
        }
        
    }

    protected void tutorialFinished() { }

    @Override
    public void onSkip(TutorialStep step) {
        skip();
    }

    @Override
    public void onPlay(DiceGame dicegame, DiceGame.ScoreTypes scoreType) {
        DiceState diceState = dicegame.play(scoreType, ScoreCalculator.calculate(scoreType,
                                                                                 dicegame.getCurrentTurn(),
                                                                                 false));
        dicegame.setCurrentPlayerId(dicegame.getOpponentId()); // need to flip the turn
        play(dicegame, diceState);
    }

    @Override
    public void showDialog(DialogType dialogType) { }

    @Override
    public void onIncentivized() {

    }



    public void skip() {
        logSkip();
        tutorialFinished();
    }

    public void play(DiceGame game, DiceState state) {
        state.setStateVersion(state.getStateVersion() + 1);
        state.setNeedsToPlay(false);
    }

    public static void logStepComplete(int stepNumber, Date startTime, boolean complete) {
        long duration = (new Date().getTime() - startTime.getTime()) / 1000;

        StandardEvents.FteFlow event = new StandardEvents.FteFlow();
        event.step = stepNumber;
        event.complete = complete;
        event.duration = (int)duration;
        event.skipped = false;

        Application.getAnalytics().log(event);
    }

    public static void logSkip() {
        StandardEvents.FteFlow event = new StandardEvents.FteFlow();
        event.complete = true;
        event.skipped = true;

        Application.getAnalytics().log(event);
    }

    public TutorialStep getCurrentStep(){
        return steps.get(currentStepIndex);
    }

}
