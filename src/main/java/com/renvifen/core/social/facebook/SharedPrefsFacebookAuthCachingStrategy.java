package com.renvifen.core.social.facebook;

import com.cydero.services.auth.FacebookAuthCachingStrategy;
import com.renvifen.core.util.Preferences;

/**
 * Keeps the Facebook access token and user id in the app's Preferences, where the rest of the app
 * reads them, so a Facebook session survives a restart.
 */
public class SharedPrefsFacebookAuthCachingStrategy implements FacebookAuthCachingStrategy {

    @Override
    public String getPersistedAccessToken() {
        return Preferences.getInstance().getFBAT();
    }

    @Override
    public void removePersistedAccessToken() {
        Preferences.getInstance().clearFBAT();
    }

    @Override
    public String getPersistedFacebookId() {
        return Preferences.getInstance().getFacebookId();
    }

    @Override
    public void persistFacebookUserId(String facebookUserId) {
        Preferences.set(Preferences.FACEBOOK_ID, facebookUserId);
    }

    @Override
    public void persistAccessToken(String accessToken) {
        Preferences.set(Preferences.FACEBOOK_ACCESS_TOKEN, accessToken);
    }
}
