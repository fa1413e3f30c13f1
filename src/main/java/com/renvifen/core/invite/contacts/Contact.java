package com.renvifen.core.invite.contacts;

/**
 * Interface for a common contact properties
 */
public interface Contact {

    /**
     * Implementations here return a stored field as is, with no fallback.
     */
    String getName();

    String getPictureUrl();
}
