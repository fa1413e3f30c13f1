/*
 * Receives the outcome of posting a turn, keyed by game id: success with any completed
 * achievements, a conflict, or a failure reason.
 */
package com.renvifen.core.game.manager.interfaces;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.volley.FailureReason;

import java.util.List;

public interface TurnPostListener {
    void onTurnPosted(String gameId, List<AchievementWithProgressDto> completedAchievements);

    void onConflict(String gameId);

    void onFailure(FailureReason reason);
}
