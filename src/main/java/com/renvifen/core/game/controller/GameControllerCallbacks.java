/*
 * Lets the screen that owns a GameController react to game loads, a switch to a different game,
 * incentivized events and posted turns with their completed achievements.
 */
package com.renvifen.core.game.controller;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;

import java.util.List;

public interface GameControllerCallbacks {

    void onGameLoaded(DiceGame game);

    void onNewGameLoaded(DiceGame game);

    void onIncentivized();

    void onTurnPosted(List<AchievementWithProgressDto> achievements);
}
