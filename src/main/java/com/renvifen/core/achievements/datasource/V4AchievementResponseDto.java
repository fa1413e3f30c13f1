package com.renvifen.core.achievements.datasource;

import com.renvifen.core.api.enums.Enums;

import java.util.HashMap;
import java.util.List;

/**
 * The user's achievements with their progress, grouped by scope and then by type, and the user's
 * overall achievement record.
 */
public class V4AchievementResponseDto {
    private HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> achievements =
            new HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>>();
    private V4AchievementUserProgress userAchievements = new V4AchievementUserProgress();

    public HashMap<Enums.AchievementScope, HashMap<Enums.AchievementType, List<AchievementWithProgressDto>>> getAchievements() {
        return achievements;
    }

    public V4AchievementUserProgress getUserAchievements() {
        return userAchievements;
    }
}
