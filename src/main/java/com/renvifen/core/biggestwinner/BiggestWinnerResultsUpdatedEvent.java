package com.renvifen.core.biggestwinner;

/**
 * Posted when results of ended seasons have been claimed and are waiting to be shown.
 */
public class BiggestWinnerResultsUpdatedEvent {
}
