package com.renvifen.core.game.manager.interfaces;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;

import java.util.List;

/**
 * Methods to be called when server finishes processing our turn.
 */
public interface ApiTurnPostListener {
    /**
     * The turn and resulting game state was successfully created. Sets any completed achievements and the new DiceGame.
     *
     * @param game                 the new game state from the response, or null if the response had no data.
     * @param completedAchievement achievements completed by this turn.
     */
    void onTurnPosted(DiceGame game, List<AchievementWithProgressDto> completedAchievement);

    /**
     * The turn we tried to take is invalid given the current game state. WE need to refresh the view with this new
     * information.
     *
     * @param game - new game state. This view needs to be updated with its information.
     */
    void onConflict(DiceGame game);

    /**
     * Something bad happened.
     *
     * @param failureReason reason of failure.
     */
    void onFailure(FailureReason failureReason);
}
