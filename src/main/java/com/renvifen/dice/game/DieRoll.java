package com.renvifen.dice.game;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * One die of a roll set: its face value and whether it was kept into the next roll.
 */
public class DieRoll implements Serializable {
    @Expose private int die;
    @Expose private boolean kept;

    public DieRoll(int die, boolean kept) {
        this.die = die;
        this.kept = kept;
    }

    public void setKept(boolean kept) {
        this.kept = kept;
    }
}
