/*
 * Holds one chat message's fields as received and copies them into a ChatMessage through build;
 * the field named message becomes the text. Each build call returns a new ChatMessage.
 */
package com.renvifen.jarcore.chat.datasource;

import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.Date;

/**
 * A chat message as the server sends it.
 */
public class V2MessagesGetResponseDto {
    private String messageId;
    private long fromPlayerId;
    private String message;
    private Date createdDate;
    private boolean isSystem;

    public ChatMessage build() {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMessageId(messageId);
        chatMessage.setFromPlayerId(fromPlayerId);
        chatMessage.setText(message);
        chatMessage.setCreatedDate(createdDate);
        chatMessage.setSystem(isSystem);
        return chatMessage;
    }
}
