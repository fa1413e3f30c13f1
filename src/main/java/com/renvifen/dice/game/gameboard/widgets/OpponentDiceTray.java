/*
 * Builds a horizontal row of non-clickable DiceButton views for a roll. Each die scales from
 * nothing to full size with an overshoot, and each one starts a fixed step after the one before
 * it. Every call discards the previous row first, so the tray shows only the latest roll.
 */
package com.renvifen.dice.game.gameboard.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.renvifen.core.vanity.VanityDiceContent;

/**
 * A row showing the dice of the opponent's last roll, popping in one after another.
 */
public class OpponentDiceTray extends LinearLayout {
    /**
     * Delay in milliseconds between the starts of neighbouring dice; with three dice the
     * animations start at 0, 100 and 200 ms.
     */
    private static final long STAGGER = 100;

    public OpponentDiceTray(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * @param content the opponent's dice, or null for plain dice
     */
    public void animateRollIn(int[] dice, VanityDiceContent content) {
        // Clears the previous roll's dice so that repeated calls do not stack rows.
        removeAllViews();
        setVisibility(VISIBLE);
        for (int i = 0; i < dice.length; i++) {
            DiceButton die = new DiceButton(getContext());
            die.setClickable(false);
            die.setContent(content);
            die.setValue(dice[i]);
            // Starts at zero scale so the die stays invisible until its delayed animation begins;
            // otherwise it would sit at full size during the wait and then jump to zero.
            die.setScaleX(0);
            die.setScaleY(0);
            addView(die, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(die, View.SCALE_X, 0, 1), ObjectAnimator.ofFloat(die, View.SCALE_Y, 0, 1));
            set.setInterpolator(new OvershootInterpolator());
            set.setDuration(500);
            set.setStartDelay(i * STAGGER);
            set.start();
        }
    }
}
