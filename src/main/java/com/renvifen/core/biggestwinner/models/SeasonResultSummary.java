package com.renvifen.core.biggestwinner.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * How the player finished an ended season: the highest tier reached and the rank prize won, each
 * possibly none.
 */
public class SeasonResultSummary implements Serializable {
    private String seasonId;
    private Date endDate;
    private Tier tierAchieved;
    private RankPrize rankPrize;

    public String getSeasonId() {
        return seasonId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Tier getTierAchieved() {
        return tierAchieved;
    }

    public RankPrize getRankPrize() {
        return rankPrize;
    }

    /**
     * The tier's and the rank's prizes, combined by commodity.
     */
    public List<Prize> getTotalPrizes() {
        List<Prize> tierPrizes = tierAchieved != null ? tierAchieved.getPrizes() : new ArrayList<Prize>();
        List<Prize> rankPrizes = rankPrize != null ? rankPrize.getPrizes() : new ArrayList<Prize>();
        return Prize.combine(tierPrizes, rankPrizes);
    }
}
