package com.renvifen.jarcore.chat.model;

import java.io.Serializable;

/**
 * The plain form of a chat message handed across to other components: sender, text and whether
 * the game wrote it.
 */
public class BridgeChatMessage implements Serializable {
    private final long fromPlayerId;
    private final String text;
    private final boolean isSystem;

    public BridgeChatMessage(long fromPlayerId, String text, boolean isSystem) {
        this.fromPlayerId = fromPlayerId;
        this.text = text;
        this.isSystem = isSystem;
    }
}
