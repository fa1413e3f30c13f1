/*
 * Maps short action names such as "store.VIEW" to activity classes and builds explicit intents for
 * them. A Builder writes extras straight into its Intent and buffers analytics events. toIntent
 * resolves the class, checking the tablet map first on large tablets, then sets the component and
 * action, adds task flags for the home screen and attaches any events. isTargetAction lets
 * receivers match those action names, and CURRENCY_STORE is a prebuilt store request limited to
 * currency categories.
 */
package com.renvifen.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;

import com.renvifen.core.achievements.AwardsActivity;
import com.renvifen.core.biggestwinner.activities.BiggestWinnerActivity;
import com.renvifen.core.biggestwinner.activities.BiggestWinnerLeaderboardActivity;
import com.renvifen.core.chat.ChatActivity;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.help.HelpActivity;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.home.HomeTabletActivity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.invite.InviteActivity;
import com.renvifen.core.newGameMenu.NewGameMenuActivity;
import com.renvifen.core.promo.PromoRunnerActivity;
import com.renvifen.core.settings.BlockedUserActivity;
import com.renvifen.core.settings.SettingsActivity;
import com.renvifen.core.social.aid.AidInboxActivity;
import com.renvifen.core.splash.LandscapeSplashActivity;
import com.renvifen.core.splash.SplashActivity;
import com.renvifen.core.stats.StatsActivity;
import com.renvifen.core.store.StoreActivity;
import com.renvifen.core.tournaments.activities.PostTournamentActivity;
import com.renvifen.core.tournaments.activities.TournamentInfoActivity;
import com.renvifen.core.tournaments.activities.TournamentLeaderboardsActivity;
import com.renvifen.core.tournaments.activities.TournamentsTabbedActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.dice.game.tutorial.TutorialActivity;
import com.renvifen.yahtzee.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Intents {

    public static boolean isTargetAction(final Intent intent, final String action) {
        // Matches by suffix, so "store.VIEW" also matches any longer action that ends with it. A
        // null intent or a null action returns false instead of throwing.
        return intent == null || intent.getAction() == null ? false: intent.getAction().endsWith(action);
    }

    public static String getActionForIntent(final Intent intent) {
        // Returns the action unchanged, which can be null.
        return intent.getAction();
    }

    /**
     * Phone mapping, also used as the fallback for any suffix the tablet map lacks.
     */
    private final static Map<String, Class<? extends Activity>> RESOLUTION_MAP = new HashMap<String, Class<? extends Activity>>();
    /**
     * On large tablets most screens resolve to HomeTabletActivity, while settings keeps
     * SettingsActivity.
     */
    private final static Map<String, Class<? extends Activity>> TABLET_RESOLUTION_MAP ;

    static {
        RESOLUTION_MAP.put("home.VIEW", HomeActivity.class);
        RESOLUTION_MAP.put("newGameMenu.VIEW", NewGameMenuActivity.class);
        RESOLUTION_MAP.put("game.VIEW", GameActivity.class);
        RESOLUTION_MAP.put("invite.VIEW", InviteActivity.class);
        RESOLUTION_MAP.put("incentivizedMultiInvite.VIEW", InviteActivity.class);
        RESOLUTION_MAP.put("settings.VIEW", SettingsActivity.class);
        RESOLUTION_MAP.put("blockedUsers.VIEW", BlockedUserActivity.class);
        RESOLUTION_MAP.put("testPromo.VIEW", PromoRunnerActivity.class);
        RESOLUTION_MAP.put("stats.VIEW", StatsActivity.class);
        RESOLUTION_MAP.put("help.VIEW", HelpActivity.class);
        RESOLUTION_MAP.put("tutorial.VIEW", TutorialActivity.class);
        RESOLUTION_MAP.put("store.VIEW", StoreActivity.class);
        RESOLUTION_MAP.put("chat.VIEW", ChatActivity.class);
        RESOLUTION_MAP.put("splash.VIEW", SplashActivity.class);
        RESOLUTION_MAP.put("tournamentInfo.VIEW", TournamentInfoActivity.class);
        RESOLUTION_MAP.put("tournamentV2Tabbed.VIEW", TournamentsTabbedActivity.class);
        RESOLUTION_MAP.put("tournamentLeaderboards.VIEW", TournamentLeaderboardsActivity.class);
        RESOLUTION_MAP.put("postGame.VIEW", PostTournamentActivity.class);
        RESOLUTION_MAP.put("achievements.VIEW", AwardsActivity.class);
        RESOLUTION_MAP.put("aidInbox.VIEW", AidInboxActivity.class);
        RESOLUTION_MAP.put("biggestWinnerInfo.VIEW", BiggestWinnerActivity.class);
        RESOLUTION_MAP.put("biggestWinnerLeaderboard.VIEW", BiggestWinnerLeaderboardActivity.class);

        TABLET_RESOLUTION_MAP = new HashMap<String, Class<? extends Activity>>();
        TABLET_RESOLUTION_MAP.put("home.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("newGameMenu.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("game.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("invite.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("incentivizedMultiInvite.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("settings.VIEW", SettingsActivity.class);
        TABLET_RESOLUTION_MAP.put("blockedUsers.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("testPromo.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("stats.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("help.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("tutorial.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("store.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("chat.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("tournamentInfo.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("tournamentV2Tabbed.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("tournamentLeaderboards.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("postGame.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("achievements.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("aidInbox.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("biggestWinnerInfo.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("biggestWinnerLeaderboard.VIEW", HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put("splash.VIEW", LandscapeSplashActivity.class);

        // A second put on the same key overwrites the first, so portrait builds end up with
        // SplashActivity. This check must come after the landscape entry.
        if (!Config.IS_LANDSCAPE) {
            TABLET_RESOLUTION_MAP.put("splash.VIEW", SplashActivity.class);
        }
    }

    /**
     * Built during class initialization and calls Application.getContext(), so Intents must not be
     * loaded before Application.onCreate has set the context. Because this is one shared Builder,
     * every toIntent call on it returns and modifies the same Intent object.
     */
    public static final Builder CURRENCY_STORE = new Builder("store.VIEW")
            .add("store.header.text", Application.getContext().getString(R.string.fragment_store_fast_track_purchase_extra_currency))
            .add("store.commodity.extra.filter", Boolean.valueOf(true))
            .add("store.commodity.extra.filter.commoditycategorykey", new Parcelable[] {
                    CommodityCategoryKey.BonusRolls,
                    CommodityCategoryKey.Coins });

    public static class Builder {

        /**
         * Extras are written into this Intent as each add runs; for a repeated key the last value
         * wins.
         */
        private final Intent intent;
        private final String actionSuffix;
        /**
         * Kept apart from the extras and attached only in toIntent.
         */
        private final ArrayList<Parcelable> analyticsEvents = new ArrayList<Parcelable>();

        public Builder(final String actionSuffix) {
            this.actionSuffix = actionSuffix;
            this.intent = new Intent();
        }

        public Builder add(String fieldName, String value) {
            intent.putExtra(fieldName, value);
            return this;
        }

        public Builder add(String fieldName, Parcelable[] value) {
            intent.putExtra(fieldName, value);
            return this;
        }

        public Builder add(String fieldName, int value) {
            intent.putExtra(fieldName, value);
            return this;
        }

        public Builder add(String fieldName, Serializable value) {
            intent.putExtra(fieldName, value);
            return this;
        }

        /**
         * The bound requires an object that is both an Event and Parcelable, so the list can be
         * carried inside the intent.
         */
        public <T extends Event & Parcelable> Builder add(T fireableAnalyticsEvent) {
            analyticsEvents.add(fireableAnalyticsEvent);
            return this;
        }

        /**
         * On a large tablet, "stats.VIEW" resolves to HomeTabletActivity and gets CLEAR_TOP and
         * SINGLE_TOP. On a phone it resolves to StatsActivity with no flags, while "home.VIEW"
         * gets the flags on both kinds of device.
         */
        public Intent toIntent() {
            final Class<? extends Activity> clazz = resolve();
            intent.setComponent(new ComponentName(Application.getContext(), clazz));
            // The action is the bare suffix, which isTargetAction matches with endsWith.
            intent.setAction(actionSuffix);
            if (HomeTabletActivity.class.equals(clazz) ||
                    actionSuffix.equals("home.VIEW")) {
                // Together these reuse an existing instance of the target and finish the
                // activities above it, delivering the intent to onNewIntent instead of creating a
                // new instance.
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            // Added only when events exist, so receivers find the extra absent rather than empty.
            if (!analyticsEvents.isEmpty()) {
                intent.putParcelableArrayListExtra("com.renvifen.core.analytics.notificationfireable", analyticsEvents);
            }

            return intent;
        }

        /**
         * A suffix missing from the tablet map falls back to the phone map; a suffix in neither
         * map gives null.
         */
        public Class<? extends Activity> resolve() {
            Class<? extends Activity> clazz = null;
            if (Config.isLargeTablet()) {
                clazz = TABLET_RESOLUTION_MAP.get(actionSuffix);
            }
            if (clazz == null) {
                clazz = RESOLUTION_MAP.get(actionSuffix);
            }

            return clazz;
        }
    }
}
