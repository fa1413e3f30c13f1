/*
 * Static entry point to Biggest Winner, backed by one lazily created BiggestWinnerManager. It
 * forwards leaderboard fetches and syncs to the manager, picks the current or next season from
 * stored seasons, and shows the one-time intro and pending-results dialogs. Each dialog is marked
 * as handled right after it is shown, so it does not appear again.
 */
package com.renvifen.core.biggestwinner;

import android.support.v4.app.FragmentManager;
import android.util.Pair;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.Application;
import com.renvifen.core.biggestwinner.fragments.BiggestWinnerResultsFragment;
import com.renvifen.core.biggestwinner.fragments.intro.BiggestWinnerIntroFragment;
import com.renvifen.core.biggestwinner.models.Prize;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.SeasonResultSummary;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.util.LimitedEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BiggestWinner {
    /**
     * Created on the first call into this class. Its constructor registers on the event bus, so
     * game updates are tracked only from then on.
     */
    private static BiggestWinnerManager manager;

    /**
     * LimitedEvent key that records whether the intro has been shown.
     */
    private static final String EDUCATION = BiggestWinner.class.getName() + "education_shown";

    private static BiggestWinnerManager getManager() {
        if(manager == null) manager = new BiggestWinnerManager();
        return manager;
    }

    public static void fetchLeaderboardEntries(String seasonId, LeaderboardType type, long startRank, long endRank,
                                               LeaderboardListener listener) {
        getManager().fetchLeaderboardEntries(seasonId, type, startRank, endRank, listener);
    }

    public static void fetchNearbyLeaderboardEntries(String seasonId, LeaderboardType type, LeaderboardListener listener) {
        getManager().fetchNearbyLeaderboardEntries(seasonId, type, listener);
    }

    public static SeasonAndProgress getCurrentSeason() {
        List<SeasonAndProgress> seasons = getManager().getCurrentSeasons();
        // Takes the first current season in storage order, with no sorting, or null if none is
        // running.
        return seasons.isEmpty() ? null : seasons.get(0);
    }

    public static SeasonAndProgress getNextSeason() {
        List<SeasonAndProgress> seasons = getManager().getUpcomingSeasons();
        // Sorts the freshly filtered list by start date, ascending. With seasons starting in 3
        // days and in 1 day, the 1-day season is returned.
        Collections.sort(seasons, new Comparator<SeasonAndProgress>() {
            @Override
            public int compare(SeasonAndProgress lhs, SeasonAndProgress rhs) {
                return lhs.getSeason().getStartDate().compareTo(rhs.getSeason().getStartDate());
            }
        });

        return seasons.isEmpty() ? null : seasons.get(0);
    }

    public static void showEducationIfShould(FragmentManager fragmentManager) {
        // Shown only once, and only after the app has been installed for 24 hours. The event is
        // recorded right after showing, so dismissing the dialog does not bring it back.
        if(!hasEducated() && Application.sinceInstalled(24, TimeUnit.HOURS)) {
            showEducation(fragmentManager);
            educate();
        }
    }

    private static boolean hasEducated() {
        return LimitedEvent.hasOccurred(EDUCATION);
    }

    private static void educate() {
        LimitedEvent.occur(EDUCATION);
    }

    public static void showEducation(FragmentManager fragmentManager) {
        new BiggestWinnerIntroFragment().show(fragmentManager, BiggestWinnerIntroFragment.TAG);
    }

    public static void update(boolean hardSync) {
        getManager().update(hardSync);
    }

    /**
     * Turns each prize into a (quantity, commodity key) pair and leaves the formatting, delimiter
     * and variations to CommodityKey.
     */
    public static CharSequence getPrizeSequence(List<Prize> prizes, CharSequence delimiter, Pair<? extends Map<CommodityKey, Integer>, ? extends Map<CommodityKey, Integer>> variations) {
        return CommodityKey.getCommoditySequence(FP.map(new Function<Prize, Pair<Integer,CommodityKey>>() {
            @Override
            public Pair<Integer, CommodityKey> evaluate(Prize prize) {
                return new Pair<Integer, CommodityKey>(prize.getQuantity(), prize.getCommodityKey());
            }
        }, prizes), delimiter, variations);
    }

    public static SeasonAndProgress getSeason(String seasonId) {
        return getManager().getSeason(seasonId);
    }

    public static void showResultsIfShould(FragmentManager fragmentManager) {
        List<SeasonResultSummary> summaries = getManager().getPendingResults();

        // Stored summaries are cleared right after they are handed to the fragment, so each batch
        // is shown once.
        if(!summaries.isEmpty()) {
            showResults(summaries, fragmentManager);
            getManager().clearPendingResults();
        }
    }

    private static void showResults(List<SeasonResultSummary> summaries, FragmentManager fragmentManager) {
        new BiggestWinnerResultsFragment().show(summaries, fragmentManager, BiggestWinnerResultsFragment.TAG);
    }
}
