/*
 * Carries the current player's identity for Gson, which writes only these @Expose fields when the
 * Gson instance is set to skip fields without that annotation.
 */
package com.renvifen.core.promo.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.util.Preferences;

public class PromoPlayerDto {
    @Expose private long userId;
    @Expose private String name;
    @Expose private String sessionToken;
    @Expose private String mixpanelDistinctId;
    /**
     * Set to "android" for every instance; neither the constructor nor the factory changes it.
     */
    @Expose private String os = "android";

    public PromoPlayerDto(long userId, String name, String sessionToken, String mixpanelDistinctId) {
        this.userId = userId;
        this.name = name;
        this.sessionToken = sessionToken;
        this.mixpanelDistinctId = mixpanelDistinctId;
    }

    /**
     * Reads user id, name and session token from the Preferences singleton at call time, so the
     * result reflects whatever is stored at that moment.
     */
    public static PromoPlayerDto createPromoPlayerDtoForCurrentUser() {
        long currentUserId = Preferences.getInstance().getUserId();
        String currentUserName = Preferences.getInstance().getName();
        String currentUserSessionToken = Preferences.getInstance().getSessionToken();
        // Left empty here rather than read from Preferences.
        String currentUsermixpanelDistinctId = "";
        return new PromoPlayerDto(
                currentUserId,
                currentUserName,
                currentUserSessionToken,
                currentUsermixpanelDistinctId
        );
    }
}
