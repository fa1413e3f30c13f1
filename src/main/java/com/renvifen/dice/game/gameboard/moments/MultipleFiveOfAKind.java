package com.renvifen.dice.game.gameboard.moments;

import android.app.Activity;

/**
 * Another five of a kind after 50 is already in the five of a kind row: it earns the bonus.
 */
public class MultipleFiveOfAKind extends FiveOfAKind {
    public MultipleFiveOfAKind(Activity activity) {
        super(activity);
    }

    @Override
    protected String getPointsText() {
        return "+50";
    }
}
