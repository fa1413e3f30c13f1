/*
 * Builds the GET request for one game's chat messages, with optional sender, recipient and paging
 * filters. Each optional field starts at a sentinel, -1 or null, meaning unset, and toAPIRequest
 * adds a query parameter only for fields that were set.
 */
package com.renvifen.jarcore.chat.datasource;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Locale;

public class V2MessagesGetRequestDto extends APIRequestWrapper {
    private static final String TAG = V2MessagesGetRequestDto.class.getCanonicalName();

    private final String gameId;
    private long senderUserId;
    private long recipientUserId;
    private String afterId;
    /**
     * Creation time of the reference message in epoch milliseconds, or -1 when before() was not
     * called.
     */
    private long beforeTime;

    public V2MessagesGetRequestDto(String gameId) {
        this.gameId = gameId;

        senderUserId = -1;
        recipientUserId = -1;
        afterId = null;
        beforeTime = -1;
    }

    public V2MessagesGetRequestDto withSenderUserId(long userId) {
        this.senderUserId = userId;
        return this;
    }

    public V2MessagesGetRequestDto withRecipientUserId(long userId) {
        this.recipientUserId = userId;
        return this;
    }

    /**
     * after pages by message id, while before pages by creation time in milliseconds.
     */
    public V2MessagesGetRequestDto after(ChatMessage message) {
        afterId = message.getMessageId();
        return this;
    }

    public V2MessagesGetRequestDto before(ChatMessage message) {
        beforeTime = message.getCreatedDate().getTime();
        return this;
    }

    @Override
    public APIRequest toAPIRequest() {

        // Build the request
        StringBuilder sb = new StringBuilder();
        // Because -1 marks an unset id, an actual id of -1 can never be sent as a filter.
        if (senderUserId != -1) {
            sb.append("&SenderUserId=").append(senderUserId);
        }
        if (recipientUserId != -1) {
            sb.append("&RecipientUserId=").append(recipientUserId);
        }
        if (afterId != null) {
            sb.append("&AfterId=").append(afterId);
        }
        if (beforeTime != -1) {
            sb.append("&BeforeDate=").append(beforeTime);
        }

        String query = sb.toString();
        APIRequest request = new APIRequest(HttpMethod.GET
                , String.format(Locale.US, "/v2/%s/games/%s/messages/", Config.GAME, gameId)
                , query);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
