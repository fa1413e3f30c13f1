/*
 * Holds standings data deserialized from the tournament API: the player's own high score next to
 * the scores tied to the grand prize, place and honorable mention tiers.
 */
package com.renvifen.core.tournaments.datasource;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StandingsDto implements Serializable {

    @Expose
    private int playerHighScore;

    @Expose
    private int grandPrizeScore;

    @Expose
    private int placeScore;

    @Expose
    private int honorableMentionScore;

    public int getPlayerHighScore() {
        return playerHighScore;
    }

    public int getGrandPrizeScore() {
        return grandPrizeScore;
    }

    public int getPlaceScore() {
        return placeScore;
    }

    public int getHonorableMentionScore() {
        return honorableMentionScore;
    }
}
