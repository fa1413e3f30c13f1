/*
 * Holds a game's last roll: its points, its dice, and its category stored as an ordinal.
 */
package com.renvifen.core.home.api.v2;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;

import java.io.Serializable;

public class LastRoll implements Serializable {
    private int categoryOrdinal;
    private int points;
    private int[] dice;

    public DiceGame.ScoreTypes getScoreType() {
        // Maps the ordinal back into ScoreTypes; an out-of-range value throws.
        return DiceGame.ScoreTypes.values()[categoryOrdinal];
    }

    public int getPoints() {
        return points;
    }

    public int[] getDice() {
        return dice;
    }
}
