package com.renvifen.dice.tutorial;

public interface TutorialStepListener {

    void onComplete(TutorialStep step);
    void onSkip(TutorialStep step);

}
