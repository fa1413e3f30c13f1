package com.renvifen.core.biggestwinner.models;

import com.renvifen.core.api.enums.Enums;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.List;

/**
 * Prizes for finishing a season within a rank: the top N places (FIXED) or the top N percent
 * (PERCENTAGE).
 */
public class RankPrize implements Serializable {
    private Enums.LeaderboardRankMethod rankMethod;
    private int rankThreshold;
    private List<Prize> prizes;

    public Enums.LeaderboardRankMethod getRankMethod() {
        return rankMethod;
    }

    public int getRankThreshold() {
        return rankThreshold;
    }

    public List<Prize> getPrizes() {
        return prizes;
    }

    /**
     * "10%" for a percentage, "1,000" for a number of places.
     */
    public String getRankThresholdFormatted() {
        return rankMethod == Enums.LeaderboardRankMethod.PERCENTAGE
                ? rankThreshold + "%"
                : NumberFormat.getIntegerInstance().format(rankThreshold);
    }
}
