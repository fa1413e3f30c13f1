// Stand-in for Facebook SDK 3's AccessToken: a token string and the permissions granted with it.
package com.facebook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AccessToken {
    private final String token;
    private final List<String> permissions;

    private AccessToken(String token, List<String> permissions) {
        this.token = token;
        this.permissions = Collections.unmodifiableList(new ArrayList<>(permissions == null ? Collections.<String>emptyList() : permissions));
    }

    /** The dates and the source (kept for the SDK's signature) are not used: a local token does not expire. */
    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime, Date lastRefreshTime,
                                                            Object accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken, permissions);
    }

    public String getToken() {
        return token;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
