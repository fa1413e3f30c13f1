package com.renvifen.core.biggestwinner;

/**
 * Posted when the stored seasons or the player's progress in them have changed.
 */
public class BiggestWinnerUpdatedEvent {
}
