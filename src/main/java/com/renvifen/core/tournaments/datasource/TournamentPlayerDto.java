/*
 * Holds the player's outcome in a past tournament. Rank and score are boxed Integers, so values
 * missing from the response stay null instead of reading as zero.
 */
package com.renvifen.core.tournaments.datasource;

import com.google.gson.annotations.Expose;

import java.util.List;

public class TournamentPlayerDto {

    @Expose
    private Integer finalRank;

    @Expose
    private Integer maxScore;

    @Expose
    private List<TournamentCommodity> prizesWon;

    public Integer getFinalRank() {
        return finalRank;
    }

    public Integer getMaxScore() {
        return maxScore;
    }

    public List<TournamentCommodity> getPrizesWon() {
        return prizesWon;
    }
}
