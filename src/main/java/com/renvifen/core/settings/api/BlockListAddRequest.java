/*
 * Builds the POST that adds a player to a user's block list. The owner's id shapes the path, and
 * the request object itself is passed as the body.
 */
package com.renvifen.core.settings.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

import java.util.Locale;

/**
 * Adds a player to the user's block list; answered by BlockListAddResponseDto, the blocked
 * player.
 */
public class BlockListAddRequest extends APIRequestWrapper {

    private final long userId;
    @Expose
    private long blockedUserId;

    public BlockListAddRequest(long userId, long blockedUserId) {
        this.userId = userId;
        this.blockedUserId = blockedUserId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The path is the same one BlockedUsersFragment lists and deletes from; user 42 gives
        // /v2/users/42/blocklist/.
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v2/users/%d/blocklist/", userId), this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
