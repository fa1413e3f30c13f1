/*
 * Wraps tournament results that arrive as a JSON string inside the promo metadata; getResults
 * decodes that string into a new Results on every call.
 */
package com.renvifen.core.promo;

import com.renvifen.core.api.JsonParser;
import com.renvifen.core.tournaments.datasource.StandingsDto;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;

import java.util.List;

public class TournamentResultsDto
{
    private String tournamentResults;

    public Results getResults()
    {
        return JsonParser.getDeserializingInstance().fromJson(tournamentResults, Results.class);
    }

    public static class Results
    {
        public StandingsDto standings;
        public List<TournamentCommodity> wonPrizes;
        public String name;
    }
}
