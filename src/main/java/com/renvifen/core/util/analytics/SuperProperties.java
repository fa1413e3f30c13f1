/*
 * Constant super properties that Analytics.setProperty pushes to every receiver; each wraps a base
 * name from which getKey yields the key for a given recipient.
 */
package com.renvifen.core.util.analytics;

public class SuperProperties {
    public static final SuperProperty store = new SuperProperty("sys.store");
    public static final SuperProperty networkState = new SuperProperty("sys.network_state");
    public static final SuperProperty email = new SuperProperty("sys.email");
    public static final SuperProperty userId = new SuperProperty("sys.user_id");
    /**
     * Analytics fills this from the Stars commodity quantity, not a separate experience value.
     */
    public static final SuperProperty xp = new SuperProperty("xp");
    public static final SuperProperty userName = new SuperProperty("username");
    public static final SuperProperty isGuest = new SuperProperty("is_guest");
    public static final SuperProperty bonusRollBalance = new SuperProperty("bonus_roll_balance");
    public static final SuperProperty adsEnabled = new SuperProperty("ads_enabled");
}
