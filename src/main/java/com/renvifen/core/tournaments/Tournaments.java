/*
 * A static entry point for tournament features that hands nearly every call to one
 * TournamentManager, created lazily and held in a static field. It adds its own throttling for
 * updates. Refreshes are skipped when no credentials are stored, and otherwise run only when
 * forced or once five minutes have passed since the last one. It also resolves a tournament type
 * to its current tournament before entering it, and turns prize lists into display text.
 */
package com.renvifen.core.tournaments;

import android.app.Activity;
import android.util.Pair;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.controller.TournamentManager;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.interfaces.TournamentGetListener;
import com.renvifen.core.tournaments.interfaces.TournamentHistoryListener;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class Tournaments
{
    /**
     * Public and mutable, so it can be replaced from outside; getManager creates a new one only
     * while this is null.
     */
    public static TournamentManager manager;
    private static Date lastUpdated;
    private static final long UPDATE_FREQUENCY = TimeUnit.MINUTES.toMillis(5);

    private static TournamentManager getManager(){
        if(manager == null){
            manager = new TournamentManager();
        }
        return manager;
    }

    public static TournamentDto getDto(String id){
        return getManager().getDto(id);
    }

    public static void enterTournament(String promoId, Activity start, Enums.StartContext startContext){
        getManager().enterTournament(promoId, start, startContext);
    }

    /**
     * Without credentials nothing runs and lastUpdated keeps its old value. Otherwise the
     * timestamp is taken after manager.update() returns, and that timestamp is the time later
     * throttling checks measure from.
     */
    public static void update(boolean force){

        if(!Preferences.haveCredentials()){
            Timber.d("Skipping tournament update without credentials");
        }
        else if(force || needsUpdate()){
            getManager().update();
            lastUpdated = new Date();
        }
    }

    /**
     * True before the first update, or once at least 300,000 ms have passed since it: after an
     * update at time t, a call at t + 299,999 ms is skipped and one at t + 300,000 ms runs.
     */
    private static boolean needsUpdate()
    {
        return (lastUpdated == null) || ((new Date()).getTime() - lastUpdated.getTime() >= UPDATE_FREQUENCY);
    }

    public static void fetchLeaderboardEntries(String id, LeaderboardType leaderboardType, long offset, long fetch_size, LeaderboardListener listener, LeaderboardListener friendsOnlyListener){
        getManager().fetchLeaderboardEntries(id, leaderboardType, offset, fetch_size, listener, friendsOnlyListener);
    }

    public static void fetchNearbyLeaderboardEntries(String id, LeaderboardType leaderboardType, LeaderboardListener aroundUserListener){
        getManager().fetchNearbyLeaderboardEntries(id, leaderboardType, aroundUserListener);
    }

    public static void fetchTournament(String id, TournamentGetListener listener){
        getManager().fetchTournament(id, listener);
    }

    public static void runPromo(String tournamentId, BaseActivity activity) {
        getManager().runPromo(tournamentId, activity);
    }

    public static TournamentDto getCurrentTournament(Enums.TournamentType type)
    {
        return getManager().getCurrentTournament(type);
    }

    /**
     * If the manager knows no current tournament of this type, this returns quietly without
     * entering; otherwise it enters by id through the String overload.
     */
    public static void enterTournament(Enums.TournamentType type, Activity activity, Enums.StartContext startContext){
        TournamentDto tournament = getCurrentTournament(type);
        if (null == tournament){
            return;
        }

        enterTournament(tournament.getId(), activity, startContext);
    }

    public static TournamentDto getNextEnterableTournament(Enums.TournamentType type)
    {
        return getManager().getNextEnterableTournament(type);
    }

    public static void getTournamentHistory(TournamentHistoryListener listener, boolean sortAsc)
    {
        getManager().getTournamentHistory(listener);
    }

    /**
     * Read from the mutable boolean settings under the tournaments_enabled resource.
     */
    public static boolean tournamentsEnabled()
    {
        return Settings.getMutableBoolean(R.bool.tournaments_enabled);
    }

    /**
     * Wraps the single user key in a one-element list so both overloads reach the manager the same
     * way.
     */
    public static void invite(String tournamentId, long userPk)
    {
        List<Long> recipients = new ArrayList<Long>();
        recipients.add(userPk);
        invite(tournamentId, recipients);
    }

    public static void invite(String tournamentId, List<Long> recipients)
    {
        getManager().invite(tournamentId, recipients);
    }

    /**
     * Maps each prize to a (quantity, key) pair, keeping the prize order, and hands that list, the
     * separator and the user delta pair to CommodityKey for formatting.
     */
    public static CharSequence getPrizeSequence(List<TournamentCommodity> prizeDtos, CharSequence separator, Pair<? extends Map<CommodityKey, Integer>, ? extends Map<CommodityKey, Integer>> userDelta)
    {
        return CommodityKey.getCommoditySequence(FP.map(new Function<TournamentCommodity, Pair<Integer, CommodityKey>>()
        {
            @Override
            public Pair<Integer, CommodityKey> evaluate(TournamentCommodity prize)
            {
                return new Pair<Integer, CommodityKey>(prize.getQuantity(), prize.getKey());
            }
        }, prizeDtos), separator, userDelta);
    }
}
