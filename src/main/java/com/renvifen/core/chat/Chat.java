package com.renvifen.core.chat;

import com.renvifen.core.home.api.v2.DiceGameSummary;

/**
 * Static access to the app's chat rooms, held by one ChatManager made on first use.
 */
public class Chat {
    private static ChatManager manager;

    private static synchronized ChatManager getManager() {
        if (manager == null) {
            manager = new ChatManager();
        }
        return manager;
    }

    public static ChatRoom getRoomForOpponentAndGameId(long opponentId, String gameId) {
        return getManager().getRoomForOpponentAndGameId(opponentId, gameId);
    }

    public static ChatRoom getRoomForGameSummary(DiceGameSummary gameSummary) {
        return getManager().getRoomForGameSummary(gameSummary);
    }
}
