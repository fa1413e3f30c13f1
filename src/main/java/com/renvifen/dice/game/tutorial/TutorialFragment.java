package com.renvifen.dice.game.tutorial;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.dice.game.GameFragment;
import com.renvifen.dice.tutorial.TutorialFlow;
import com.renvifen.dice.tutorial.TutorialStep;
import com.renvifen.dice.tutorial.TutorialSteps;
import com.renvifen.yahtzee.R;

public class TutorialFragment extends GameFragment {
    public static String TAG=TutorialFragment.class.getCanonicalName();

	@Override
	public void setEOTState(DiceGame database) { }

    private final TutorialFlow flow = generateTutorialFlow();

    @Override
    public void onRootCreated(View root, Bundle bundle) {
        super.onRootCreated(root, bundle);

        hideSpinner();
        gameBoard.setCallbacks(flow);
        flow.start(gameBoard);
    }

    private TutorialFlow generateTutorialFlow() {
        return new TutorialFlow(TutorialSteps.step0,
                                TutorialSteps.step1,
                                TutorialSteps.scrollStep,
                                TutorialSteps.step2,
                                TutorialSteps.step3,
                                TutorialSteps.step4,
                                TutorialSteps.step5,
                                TutorialSteps.step6,
                                TutorialSteps.step7,
                                TutorialSteps.step8,
                                TutorialSteps.step9,
                                TutorialSteps.step10) {
            @Override
            protected void tutorialFinished() {
                TutorialFragment.this.startActivity(new Intents.Builder("home.VIEW")
                        .add("com.renvifen.dice.tutorial.tutorial_flow.extra.from_tutorial", true)
                        .toIntent());
            }

            @Override
            public void onSkip(TutorialStep step) {
                step.onInterrupt(gameBoard);

                gameBoard.getGameboardOverlay().clearTextBoxes();
                gameBoard.getGameboardOverlay().clearArrows();
                gameBoard.getGameboardOverlay().shadeScreen();
                gameBoard.getGameboardOverlay().hideScrollFinger();
                gameBoard.getGameboardOverlay().showMainText(gameBoard.getResources().getText(R.string.fragment_tutorial_skip_message), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        skip();
                    }
                });
            }
        };
    }

    @Override
    public boolean isTutorial() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.tutorial, menu);

        // Set the skip action view's click listener
        MenuItem skip = menu.findItem(R.id.menu_skip_tutorial);
        if (skip != null) {
            skip.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flow.onSkip(flow.getCurrentStep());
                }
            });
        }
    }
}
