/*
 * Holds one push notification payload, decoded from JSON by fromJson with the project's
 * deserializing Gson instance. Plain getters expose the fields, while the sender name and
 * notification GUID are read from the params map first.
 */
package com.renvifen.core.push;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.renvifen.core.api.JsonParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class Message {
    public final static String TAG = Message.class.getCanonicalName();

    /**
     * A no-argument constructor lets Gson run the field initializers, so params stays an empty map
     * when the JSON has no params.
     */
    public Message() {
    }

    @Expose
    private String pushId;

    @Expose
    private PushType type;

    @Deprecated
    @Expose
    private String text;

    @Expose
    private String androidTitle;

    @Expose
    private String androidText;

    @Expose
    private Date timestamp;

    @Expose
    private long senderId;

    @Expose
    private long recipientId;

    @Expose
    private String gameId;

    @Expose
    private String senderName;

    @Expose
    private int promoId;

    @Expose
    private Map<String, String> params = new HashMap<>();

    public PushType getType() {
        return type;
    }

    @Deprecated
    public String getText() {
        return text;
    }

    public String getPushId() {
        return pushId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAndroidTitle() {
        return androidTitle;
    }

    public String getAndroidText() {
        return androidText;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public long getSenderId() {
        return senderId;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSenderName() {
        // containsKey rather than a null check: a senderName entry in params wins even when its
        // value is null, and the senderName field applies only when the key is absent.
        return params.containsKey("senderName") ? params.get("senderName") : senderName;
    }

    public int getPromoId() {
        return promoId;
    }

    /**
     * Returns null when the NotificationGuid param is absent or fails UUID.fromString; a malformed
     * value is logged rather than thrown.
     */
    public UUID getGuid() {
        UUID parsed = null;
        String value = params.get("NotificationGuid");
        if (value != null) {
            try {
                parsed = UUID.fromString(value);
            } catch (IllegalArgumentException e) {
                Timber.e(e, "Invalid NotificationGuid: %s", value);
            }
        }
        return parsed;
    }

    public static Message fromJson(String jsonStr) {
        Gson parser = JsonParser.getDeserializingInstance();
        return parser.fromJson(jsonStr, Message.class);
    }
}
