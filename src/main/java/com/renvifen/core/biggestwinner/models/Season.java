package com.renvifen.core.biggestwinner.models;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A biggest winner season: when it runs, its tiers in rising threshold order and the prizes for
 * the top ranks at its end.
 */
public class Season implements Serializable {
    private String seasonId;
    private Date startDate;
    private Date endDate;
    private List<Tier> tiers;
    private List<RankPrize> rankPrizes;

    public String getSeasonId() {
        return seasonId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<Tier> getTiers() {
        return tiers;
    }

    public List<RankPrize> getRankPrizes() {
        return rankPrizes;
    }

    /**
     * Both ends count as inside the season; a null date is outside.
     */
    public boolean occurredDuringSeason(Date date) {
        return date != null && !date.before(startDate) && !date.after(endDate);
    }

    /**
     * The highest tier whose threshold the progress has reached, or null below the first.
     */
    public Tier getLastPassedTier(int seasonProgress) {
        Tier passed = null;
        for (Tier tier : tiers) {
            if (tier.getThreshold() <= seasonProgress) {
                passed = tier;
            }
        }
        return passed;
    }

    /**
     * The first tier whose threshold the progress has not reached, or null past the last.
     */
    Tier getNextTier(int seasonProgress) {
        for (Tier tier : tiers) {
            if (tier.getThreshold() > seasonProgress) {
                return tier;
            }
        }
        return null;
    }

    /**
     * How far the progress has come from the last passed tier toward the next, from 0 to 1 (1 past
     * the last tier). For example, tiers at 5 and 15 with progress 9 give 0.4.
     */
    public float getTierProgressNormalized(int seasonProgress) {
        Tier next = getNextTier(seasonProgress);
        if (next == null) {
            return 1f;
        }
        Tier last = getLastPassedTier(seasonProgress);
        int from = last != null ? last.getThreshold() : 0;
        return (seasonProgress - from) / (float) (next.getThreshold() - from);
    }
}
