package com.renvifen.core.game.manager.interfaces;

import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.home.api.v2.DiceGameSummary;

import java.util.List;

/**
 * Called with the server's answer to a game list request: the summaries to show and those to
 * drop from the device.
 */
public interface ApiLoadSummariesListener {
    void onSummaries(List<DiceGameSummary> showGameSummaries, List<DiceGameSummary> hideSummaries);

    void onFailure(FailureReason failureReason);
}
