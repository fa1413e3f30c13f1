package com.renvifen.core.game.manager.interfaces;

import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;

/**
 * Call these methods when we get the server's response for our game create or load request.
 */
public interface ApiLoadGameListener {
    /**
     * We successfully created/loaded the game, give it to the view.
     */
    void onGame(DiceGame game);

    /**
     * We couldn't create/load the game, either because of an error or because we weren't in a valid state to do
     * this thing in the first place.
     *
     * @param failureReason Describes why we couldn't load or create the game.
     */
    void onFailure(FailureReason failureReason);
}
