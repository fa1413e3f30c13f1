/*
 * Shows the tournament header: the device player's total score and name, plus a projected score
 * with a ThinkingMachine indicator. loadGame fills score and name, and updates the projected score
 * only when it is above zero. It animates that update when the active player is at move 0.
 * setProjectedScore compares the new value with the number currently displayed to choose a
 * neutral, up or down signal.
 */
package com.renvifen.dice.game.gameboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.widgets.ShadowedRelativeLayout;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeader;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeaderListener;
import com.renvifen.dice.game.gameboard.widgets.ThinkingMachine;
import com.renvifen.yahtzee.R;

public class GameBoardHeaderTournament extends ShadowedRelativeLayout implements GameBoardHeader {
    private TextView score;

    private TextView projectedScore;
    private ThinkingMachine machine;
    private TextView username;
    private GameBoardHeaderListener listener;

    public GameBoardHeaderTournament(Context context) {
        super(context);
    }

    public GameBoardHeaderTournament(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameBoardHeaderTournament(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        score = (TextView) findViewById(R.id.score);
        projectedScore = (TextView) findViewById(R.id.projectedScore);
        username = (TextView) findViewById(R.id.username);
        machine = (ThinkingMachine) findViewById(R.id.thinkingMachine);
    }

    @Override
    public void loadGame(DiceGame game) {
        // Concatenation passes a String, because setText(int) would look up a resource id.
        score.setText(game.getScore(game.getDevicePlayer().getState(), DiceGame.SubScoreTypes.TOTAL) + "");
        username.setText(game.getDevicePlayer().getDisplayName());
        if(game.getProjectedScore() > 0) {
            setProjectedScore(game.getProjectedScore(), game.getActivePlayer().getState() != null && game.getActivePlayer().getState().getMove() == 0);
        }
    }

    @Override
    public void setListener(GameBoardHeaderListener listener) {
        this.listener = listener;
    }

    public void setProjectedScore(final int score, boolean animate) {
        String scoreString = projectedScore.getText().toString();
        // The previous value is parsed from the displayed text, and empty text counts as 0. It
        // must hold a plain integer or valueOf throws.
        final int previousScore = scoreString.length() != 0 ? Integer.valueOf(scoreString) : 0;
        if (animate) {
            machine.pulseWithCompletion(new ThinkingMachine.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // With previous 120, a new 125 (change 5) shows neutral, 140 shows up and 100
                    // shows down.
                    if (Math.abs(score - previousScore) < 10) {
                        machine.showNeutral();
                    } else if (score > previousScore) {
                        machine.showUpArrow();
                    } else {
                        machine.showDownArrow();
                    }
                    projectedScore.setText("" + score);
                    projectedScore.setVisibility(VISIBLE);
                }
            });
            // Hidden while the machine pulses, then shown with the new value in onComplete.
            projectedScore.setVisibility(GONE);
        } else {
            // The direct path always shows neutral, since no comparison is made without animation.
            machine.showNeutral();
            projectedScore.setText(score + "");
            projectedScore.setVisibility(VISIBLE);
        }
    }
}
