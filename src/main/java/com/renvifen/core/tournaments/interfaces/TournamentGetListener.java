package com.renvifen.core.tournaments.interfaces;

import com.renvifen.core.tournaments.datasource.TournamentDto;

/**
 * Receives one tournament, freshly fetched or cached, or is told it could not be had.
 */
public interface TournamentGetListener {
    public void onReceive(TournamentDto tournament);

    public void onFailure();
}
