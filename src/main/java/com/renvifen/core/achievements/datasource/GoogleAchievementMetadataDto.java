package com.renvifen.core.achievements.datasource;

/**
 * Achievement metadata naming the matching Google Play games achievement.
 */
public class GoogleAchievementMetadataDto {
    private String googleId;

    public String getGoogleId() {
        return googleId;
    }
}
