/*
 * Head-to-head stats reply for a player against one opponent, with the player's and opponent's
 * scores and forfeits, read through getters. Only lastFetched can be changed after creation.
 */
package com.renvifen.core.stats.v4;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class PVPStatsGetResponse {
    @Expose private int wins, losses, forfeits, totalPlayed, highScore, lowScore, totalScore, winLossStreak, opponentHighScore, opponentLowScore, opponentTotalScore, opponentForfeits;
    private Date lastFetched;

    public PVPStatsGetResponse() {
        // lastFetched has no @Expose, so under Gson's expose-only setting it is neither read nor
        // written. It then keeps this construction time unless setLastFetched replaces it, which
        // lets callers judge how old a cached copy is.
        lastFetched = new Date();
    }

    //@formatter:off
    public int getWins() { return wins; }
    public int getLosses() { return losses; }
    public int getForfeits() { return forfeits; }
    public int getTotalPlayed() { return totalPlayed; }
    public int getHighScore() { return highScore; }
    public int getLowScore() { return lowScore; }
    public int getTotalScore() { return totalScore; }
    public int getWinLossStreak() { return winLossStreak; }
    public int getOpponentHighScore() { return opponentHighScore; }
    public int getOpponentLowScore() { return opponentLowScore; }
    public int getOpponentTotalScore() { return opponentTotalScore; }
    public int getOpponentForfeits() { return opponentForfeits; }

    public Date getLastFetched() { return lastFetched; }
    public void setLastFetched(Date lastFetched) { this.lastFetched = lastFetched; }
    //@formatter:on
}
