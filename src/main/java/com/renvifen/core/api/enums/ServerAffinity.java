package com.renvifen.core.api.enums;

/**
 * Which server base a request goes to.
 */
public enum ServerAffinity {
    USERS, GAMES, BATCH
}
