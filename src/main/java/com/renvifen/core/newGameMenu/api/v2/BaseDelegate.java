package com.renvifen.core.newGameMenu.api.v2;

/**
 * Told when a game operation with visible steps starts and when it has finished.
 */
public interface BaseDelegate {
    void onStart();

    void onEnd();
}
