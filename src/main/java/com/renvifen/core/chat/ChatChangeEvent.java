package com.renvifen.core.chat;

/**
 * Event about a chat change for one opponent, tagged with the kind of change.
 */
public class ChatChangeEvent {
    public long opponentId;
    public EventType type;

    public enum EventType {
        unreadCountIncremented, messagesRead, messageListUpdated, messageCallFailed, general
    }

}
