package com.cydero.services.auth;

/**
 * Where FacebookHelper keeps the Facebook access token and user id between sessions.
 */
public interface FacebookAuthCachingStrategy {
    public String getPersistedAccessToken();

    public void removePersistedAccessToken();

    public String getPersistedFacebookId();

    public void persistFacebookUserId(String facebookUserId);

    public void persistAccessToken(String accessToken);
}
