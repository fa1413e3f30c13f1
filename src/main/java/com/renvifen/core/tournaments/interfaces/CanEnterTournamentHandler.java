package com.renvifen.core.tournaments.interfaces;

import com.renvifen.core.tournaments.datasource.TournamentCommodity;

import java.util.List;

/**
 * Handles all of the callback cases when checking if you can enter a tournament
 */
public interface CanEnterTournamentHandler {

    /**
     * Called when there is no tournament to check entry against.
     */
    public void onNoTournamentAvailable();

    public void onTournamentFree();
    
    /**
     * Unlike onInsufficientCurrency, this callback also receives a commodity list along with the
     * entry cost.
     */
    public void onSufficientCurrency(int entryCost, List<TournamentCommodity> commodities);
    
    public void onInsufficientCurrency(int entryCost);
    
}
