/*
 * Holds the history list Gson reads from a response; getHistory returns that list as stored, null
 * when absent.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;

import java.util.List;

public class TournamentHistoryGetResponse {

    @Expose
    private List<TournamentHistoryDto> history;

    public List<TournamentHistoryDto> getHistory() { return this.history; }

}
