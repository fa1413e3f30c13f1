package com.renvifen.core.achievements.datasource;

import java.util.Date;
import java.util.HashMap;

/**
 * The user's achievement record: stars held and earned in all, and when each completed
 * achievement was completed.
 */
public class V4AchievementUserProgress {
    private int starsInInventory;
    private int totalStarsEarned;
    private HashMap<Integer, Date> completionDates = new HashMap<Integer, Date>();

    public int getStarsInInventory() {
        return starsInInventory;
    }

    public void setStarsInInventory(int starsInInventory) {
        this.starsInInventory = starsInInventory;
    }

    public int getTotalStarsEarned() {
        return totalStarsEarned;
    }

    public void setTotalStarsEarned(int totalStarsEarned) {
        this.totalStarsEarned = totalStarsEarned;
    }

    /**
     * Null when the achievement has not been completed.
     */
    public Date getCompletionDateForAchievementId(int achievementId) {
        return completionDates.get(achievementId);
    }
}
