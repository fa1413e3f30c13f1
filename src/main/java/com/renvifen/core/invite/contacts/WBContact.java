package com.renvifen.core.invite.contacts;

/**
 * A contact who already plays: it carries the player's user id.
 */
public interface WBContact extends Contact {

    /**
     * The player's user id; 0 or less when unknown.
     */
    long getRenviFenId();
}
