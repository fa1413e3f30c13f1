package com.renvifen.core.tournaments.controller;

/**
 * Posted when the list of tournaments has been refreshed.
 */
public class TournamentsUpdatedEvent {
}
