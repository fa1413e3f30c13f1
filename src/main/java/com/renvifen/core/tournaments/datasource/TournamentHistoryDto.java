/*
 * Pairs a past tournament with the player's result in it, as listed by getTournamentHistory.
 */
package com.renvifen.core.tournaments.datasource;

import com.google.gson.annotations.Expose;

public class TournamentHistoryDto {

    @Expose
    private TournamentDto tournament;

    @Expose
    private TournamentPlayerDto player;

    public TournamentDto getTournament() {
        return tournament;
    }

    public TournamentPlayerDto getPlayer() {
        return player;
    }
}
