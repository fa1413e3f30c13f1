package com.renvifen.core.tournaments;

/**
 * Told the id of the game created for a tournament entry.
 */
public interface TournamentListener {
    public void onTournamentGameCreated(String gameId);
}
