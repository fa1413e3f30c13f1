package com.renvifen.core.biggestwinner.api;

import com.renvifen.core.biggestwinner.models.SeasonAndProgress;

import java.util.List;

/**
 * The running and upcoming seasons, and whether ended seasons hold prizes still to be claimed.
 */
public class BiggestWinnerSeasonsGetResponse {
    private List<SeasonAndProgress> activeSeasons;
    private boolean pendingPrizeClaims;

    public List<SeasonAndProgress> getActiveSeasons() {
        return activeSeasons;
    }

    public boolean isPendingPrizeClaims() {
        return pendingPrizeClaims;
    }
}
