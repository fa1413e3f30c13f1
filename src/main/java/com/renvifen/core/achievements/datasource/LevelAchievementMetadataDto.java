/*
 * Carries a single integer level as a plain public field.
 */
package com.renvifen.core.achievements.datasource;

public class LevelAchievementMetadataDto {
    public static String TAG = LevelAchievementMetadataDto.class.getCanonicalName();
    public int level;
}
