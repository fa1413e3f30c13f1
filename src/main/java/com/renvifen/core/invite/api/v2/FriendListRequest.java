/*
 * Builds a GET for one user's friend list on the v2 users API. The user id goes into the path, and
 * the game, the invitable-friends flag and the Facebook access token are carried as exposed
 * fields.
 */
package com.renvifen.core.invite.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.Locale;

public class FriendListRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v2/users/%d/friends/";
    @Expose private String game;
    @Expose private boolean includeInvitableFriends;
    @Expose private String facebookAccessToken;
    private long userId;

    public FriendListRequest(long userId) {
        this.game = Config.GAME.toLowerString();
        this.includeInvitableFriends = true;
        // The token is read once, here, so a token refreshed after construction is not picked up.
        this.facebookAccessToken = Preferences.getInstance().getFBAT();
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, userId), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
