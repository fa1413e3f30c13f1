package com.renvifen.core.game.manager.events;

/**
 * Posted once the cached game summaries have been refreshed (or the refresh failed).
 */
public class GameListUpdatedEvent {
}
