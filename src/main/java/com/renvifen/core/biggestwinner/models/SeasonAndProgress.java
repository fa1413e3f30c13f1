package com.renvifen.core.biggestwinner.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A season with the player's progress (wins) in it.
 */
public class SeasonAndProgress implements Serializable {
    private Season season;
    private int seasonProgress;

    public Season getSeason() {
        return season;
    }

    public int getSeasonProgress() {
        return seasonProgress;
    }

    public void setSeasonProgress(int seasonProgress) {
        this.seasonProgress = seasonProgress;
    }

    public Tier getLastPassedTier() {
        return season.getLastPassedTier(seasonProgress);
    }

    /**
     * Null once every tier is passed.
     */
    public Tier getNextTier() {
        return season.getNextTier(seasonProgress);
    }

    public float getTierProgressNormalized() {
        return season.getTierProgressNormalized(seasonProgress);
    }

    /**
     * 0 once every tier is passed.
     */
    public int getWinsToNextTier() {
        Tier next = getNextTier();
        return next != null ? next.getThreshold() - seasonProgress : 0;
    }

    /**
     * The tiers not reached yet, in order.
     */
    public List<Tier> getLockedTiers() {
        List<Tier> locked = new ArrayList<Tier>();
        for (Tier tier : season.getTiers()) {
            if (tier.getThreshold() > seasonProgress) {
                locked.add(tier);
            }
        }
        return locked;
    }

    /**
     * The prizes of every tier passed, combined by commodity.
     */
    public List<Prize> getPrizesEarned() {
        List<Prize> earned = new ArrayList<Prize>();
        for (Tier tier : season.getTiers()) {
            if (tier.getThreshold() <= seasonProgress) {
                earned = Prize.combine(earned, tier.getPrizes());
            }
        }
        return earned;
    }
}
