package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Clears unread counter for the given user and recipient id. */
public class V2MessagesPutRequestDto extends APIRequestWrapper {
    private static final String TAG = V2MessagesPutRequestDto.class.getCanonicalName();

    @Expose
    final long userId;
    @Expose
    final String gameId;
    @Expose
    final long recipientId;
    @Expose
    String cutoff;
    @Expose
    long unreadCount;

    /**
     * Defaults: unread count zero, cutoff at construction time.
     */
    public V2MessagesPutRequestDto(String gameId, long userId, long recipientId) {
        unreadCount = 0;

        this.gameId = gameId;
        this.userId = userId;
        this.recipientId = recipientId;
        setCutoff(new Date());
    }

    public V2MessagesPutRequestDto setCutoff(Date cutoffValue) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Output
        // is "yyyy-MM-dd HH:mm:ss" in UTC, with milliseconds dropped and no zone suffix.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        cutoff = dateFormat.format(cutoffValue);
        return this;
    }

    /**
     * The int is widened into the long field.
     */
    public V2MessagesPutRequestDto setUnreadCount(int unreadCountValue) {
        unreadCount = unreadCountValue;
        return this;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The object itself is the PUT body, so all @Expose fields, including gameId, are sent.
        APIRequest request = new APIRequest(HttpMethod.PUT
                , String.format(Locale.US, "/v2/%s/games/%s/messages/", Config.GAME, gameId)
                , this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }



}
