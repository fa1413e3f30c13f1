package com.renvifen.dice.game.gameboard.moments;

import android.app.Activity;

import com.renvifen.yahtzee.R;

/**
 * The player's first five of a kind ever, shown with its own fanfare.
 */
public class FirstFiveOfAKind extends FiveOfAKind {
    public FirstFiveOfAKind(Activity activity) {
        super(activity);
        setOnShowSound(R.raw.first_five);
    }
}
