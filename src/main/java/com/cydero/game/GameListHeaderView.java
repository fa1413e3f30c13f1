/*
 * Header for the game list: it binds three menu buttons once it is inflated from XML and takes
 * their click listeners from a map keyed by name.
 */
package com.cydero.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renvifen.core.biggestwinner.views.BiggestWinnerMainMenuView;
import com.renvifen.yahtzee.R;

import java.util.Map;

public class GameListHeaderView extends LinearLayout {
    protected View mainMenuTournamentsButton;
    protected View mainMenuNewGameButton;
    protected BiggestWinnerMainMenuView mainMenuBiggestWinnerButton;

    public GameListHeaderView(Context context) {
        super(context);
    }

    public GameListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call this only after inflation, since the button fields stay null until onFinishInflate. The
     * keys are "new game", "tournaments" and "biggestWinner", and a missing key passes a null
     * listener.
     */
    public void fillData(Map<String, OnClickListener> listeners) {
        mainMenuNewGameButton.setOnClickListener(listeners.get("new game"));
        mainMenuTournamentsButton.setOnClickListener(listeners.get("tournaments"));
        mainMenuBiggestWinnerButton.setOnClickListener(listeners.get("biggestWinner"));
    }

    protected void assignViews() {
        mainMenuTournamentsButton = findViewById(R.id.mainMenuTournamentsButton);
        mainMenuNewGameButton = findViewById(R.id.mainMenuNewGameButton);
        mainMenuBiggestWinnerButton = (BiggestWinnerMainMenuView) findViewById(R.id.mainMenuBiggestWinnerButton);
    }

    /**
     * Views are looked up only once the children exist; a header built in code and never inflated
     * from XML keeps null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        assignViews();
    }

    public View getTournamentButton() {
        return null;
    }

    /**
     * Delegates to the biggest-winner button, so it also needs the view to have been inflated.
     */
    public void updateBiggestWinner() {
        mainMenuBiggestWinnerButton.refresh();
    }

}
