/*
 * Builds the POST request that sends one chat message to a single recipient in a game. The DTO
 * itself is passed to APIRequest as the request payload, and its @Expose annotations mark the
 * fields for Gson. The request goes to the games server.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V2MessagesPostRequestDto extends APIRequestWrapper {
    private static final String TAG = V2MessagesPostRequestDto.class.getCanonicalName();

    @Expose
    private String gameId;
    @Expose
    private long recipientPlayerId;
    @Expose
    private String message;

    public V2MessagesPostRequestDto(String gameId, long recipientId, String message) {
        this.gameId = gameId;
        this.recipientPlayerId = recipientId;
        this.message = message;
    }

    @Override
    public APIRequest toAPIRequest() {
        // This is the same path the messages GET uses, so only the HTTP method tells sending apart
        // from listing.
        APIRequest request = new APIRequest(HttpMethod.POST
                , String.format(Locale.US, "/v2/%s/games/%s/messages/", Config.GAME, gameId)
                , this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
