package com.renvifen.core.login;

/**
 * Where in the app a Facebook connect was started from.
 */
public enum ConnectContext {
    UNKNOWN, INVITE_FRIENDS, DEEP_LINK
}
