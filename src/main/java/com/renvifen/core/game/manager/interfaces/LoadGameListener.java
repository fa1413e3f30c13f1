package com.renvifen.core.game.manager.interfaces;

import com.renvifen.core.api.volley.FailureReason;

/**
 * Reports a created or loaded game by its id, or why it could not be had.
 */
public interface LoadGameListener {
    void onGame(String gameId);

    void onFailure(FailureReason reason);
}
