package com.renvifen.core.tournaments.datasource.api;

/**
 * Has no fields, so any response body maps to an empty object.
 */
public class TournamentsMorningAfterPromoGetResponse {
    //the response is not used client-side
}
