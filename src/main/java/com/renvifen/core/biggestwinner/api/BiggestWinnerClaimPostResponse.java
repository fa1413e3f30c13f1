/*
 * Carries the season result summaries returned by a claim; the field has no initializer or setter.
 */
package com.renvifen.core.biggestwinner.api;

import com.renvifen.core.biggestwinner.models.SeasonResultSummary;

import java.util.List;

/**
 * The results whose prizes the claim collected.
 */
public class BiggestWinnerClaimPostResponse {
    private List<SeasonResultSummary> seasonResultSummaries;

    public List<SeasonResultSummary> getSeasonResultSummaries() {
        return seasonResultSummaries;
    }
}
