/*
 * Enumerates the analytics event kinds and resolves the name each destination receives. A
 * per-recipient entry in alternateNames wins; otherwise the constant's own name is passed through
 * NameUtils.toLowerCaseWithUnderscores.
 */
package com.renvifen.core.util.analytics.models;

import com.renvifen.core.util.analytics.utils.NameUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public enum EventType {
    appOpen, fteFlow, registration, viral, promo, achievement,
    levelUp, connect, payment, aidInbox, aidSend, gamesListUpdated, tournamentEnter,
    newGameScreen, endOfTurnOverlay, bonusRollButton, storeShown, purchaseInitiated, vanityItemEquipped,
    aidRequested, install, pushOpen, turnPosted, gameOver, attributedInstall, scratcherRedeem, screenShown;

    /**
     * Each constant holds its own map, shared by all callers; a recipient with no key here gets
     * the default name.
     */
    final Map<AnalyticsRecipient, String> alternateNames = new HashMap<>();

    public String getName(AnalyticsRecipient recipient) {
        String name = alternateNames.get(recipient);
        if (name == null) name = getName();
        return name;
    }

    public String getName() {
        return NameUtils.toLowerCaseWithUnderscores(toString());
    }
}
