package com.renvifen.core.game.manager.enums;

/**
 * Why a game could not be created, carried as FailureReason.extra.
 */
public enum GameNotCreatedReason {
    /**
     * The opponent already started a game with us and is waiting (HTTP 202).
     */
    WAITING_FOR_OPPONENT,
    NETWORK_ERROR,
    /**
     * A game against this opponent already exists (HTTP 409).
     */
    DUPLICATE,
    USER_NOT_FOUND,
    /**
     * The opponent does not have this game.
     */
    DOESNT_HAVE_GAME
}
