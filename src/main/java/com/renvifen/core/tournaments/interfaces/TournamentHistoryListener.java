package com.renvifen.core.tournaments.interfaces;

import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;

import java.util.List;

/**
 * Listener for when a list of tournaments has been received, used when requesting the list of
 * players tournament history.
 *
 */
public interface TournamentHistoryListener {

    /**
     * Delivers the whole history list in one call, not one item at a time.
     */
    public void onReceive(List<TournamentHistoryDto> items);
    
}
