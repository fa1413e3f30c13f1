package com.renvifen.core.biggestwinner.interfaces;

import com.renvifen.core.biggestwinner.models.SeasonResultSummary;

import java.util.List;

/**
 * Told the results whose prizes a claim collected, or that the claim failed.
 */
public interface BiggestWinnerClaimListener {
    void onSuccess(List<SeasonResultSummary> summaries);

    void onFailure();
}
