/*
 * Wraps the tournament list read from a response; getItems returns it as stored, null when absent.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.renvifen.core.tournaments.datasource.TournamentDto;

import java.util.List;

public class TournamentsGetResponse {

    private List<TournamentDto> tournaments;

    public List<TournamentDto> getItems() {
        return tournaments;
    }
}
