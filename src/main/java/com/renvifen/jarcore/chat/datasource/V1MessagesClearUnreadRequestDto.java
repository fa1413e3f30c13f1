/*
 * Builds a POST request that resets the unread message count for one user in one game. Both ids
 * are written into the path, with the game id before the user id, and the request is routed to the
 * games server. The @Expose fields hold the same two values.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

import java.util.Locale;

/** Clears unread counter for the given user id and game id. */
public class V1MessagesClearUnreadRequestDto extends APIRequestWrapper {
    private static final String TAG = V1MessagesClearUnreadRequestDto.class.getCanonicalName();

    @Expose
    final long userId;
    @Expose
    final String gameId;

    public V1MessagesClearUnreadRequestDto(String gameId, long userId) {
        this.gameId = gameId;
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(
                HttpMethod.POST,
                String.format(Locale.US, "/GameService/ResetMessageCount/%s/%s", gameId, userId));
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
