package com.renvifen.core.game.manager.events;

/**
 * Posted when the cached copy of one game has changed.
 */
public class GameUpdatedEvent {
    public final String gameId;

    public GameUpdatedEvent(String gameId) {
        this.gameId = gameId;
    }
}
