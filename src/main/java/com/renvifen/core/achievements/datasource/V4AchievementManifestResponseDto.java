/*
 * Carries the achievement list of a manifest response; the field has no initializer or setter.
 */
package com.renvifen.core.achievements.datasource;

import java.util.List;

/**
 * Every achievement the game defines.
 */
public class V4AchievementManifestResponseDto {
    private List<AchievementWithProgressDto> achievements;

    public List<AchievementWithProgressDto> getAchievements() {
        return achievements;
    }
}
