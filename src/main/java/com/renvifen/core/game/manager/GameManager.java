/*
 * Static entry point that routes game actions to one of two shared managers: the local one when
 * DiceGame.isLocal() is true or the opponent id is -1, and the server one otherwise. Reads and
 * removals of cached games and summaries go straight to BaseGameManager's static storage helpers.
 * Server-only actions such as tournament, random and username games, nudges and fetches go
 * straight to ApiGameManager's statics. The helpers at the end join cached summaries with cached
 * games to answer per-opponent questions, so games that are not cached are left out of their
 * results.
 */
package com.renvifen.core.game.manager;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.cydero.functional.PartialFunction;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.manager.impls.ApiGameManager;
import com.renvifen.core.game.manager.impls.BaseGameManager;
import com.renvifen.core.game.manager.impls.LocalGameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Preferences;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for game state lifecycle, delegating to the local or the API game manager
 * and keeping track of cached games and summaries.
 */
public class GameManager {

    /**
     * The ApiGameManager constructor registers the instance on the event bus, so this field's
     * initialization is what activates its onEventMainThread handlers.
     */
    private static ApiGameManager apiGameManager = new ApiGameManager();
    private static LocalGameManager localGameManager = new LocalGameManager();

    public static void forfeit(DiceGame toForfeit, long requestedVersion, TurnPostListener listener) {
        getManager(toForfeit).forfeit(toForfeit, requestedVersion, listener);
    }

    public static void playTurn(DiceGame toPlay, DiceState desiredState, TurnPostListener listener) {
        getManager(toPlay).playTurn(toPlay, desiredState, listener);
    }

    public static void rematch(DiceGame gameToRematch, Enums.StartContext startContext, LoadGameListener loadGameListener) {
        getManager(gameToRematch).rematch(gameToRematch, startContext, loadGameListener);
    }

    /**
     * The id decides the route: -1 starts a local game, and any other id asks the server to create
     * a game against that user.
     */
    public static void createGame(long userIdToPlay, Enums.StartContext startContext, LoadGameListener listener) {
        getManager(userIdToPlay).createGame(userIdToPlay, startContext, listener);
    }

    /**
     * A game started by username is always created on the server, whatever the name.
     */
    public static void createGame(String username, Enums.StartContext startContext, LoadGameListener listener) {
        ApiGameManager.createGame(username, startContext, listener);
    }

    // An opponent id of -1 means a local game
    private static BaseGameManager getManager(long userIdToPlay) {
        return userIdToPlay == -1L ? localGameManager : apiGameManager;
    }

    public static void decline(DiceGame gameToDecline, TurnPostListener listener) {
        getManager(gameToDecline).decline(gameToDecline, listener);
    }

    public static List<DiceGameSummary> getSummaries() {
        return BaseGameManager.getSummaries();
    }

    public static void createTournamentGame(String tournamentId, int expectedEntryCost, CommodityKey commodityKey, Enums.StartContext startContext, LoadGameListener listener) {
        ApiGameManager.createTournamentGame(tournamentId, expectedEntryCost, commodityKey, startContext, listener);
    }

    public static void createRandomGame(LoadGameListener listener) {
        ApiGameManager.createRandomGame(listener);
    }

    /**
     * save is a static BaseGameManager method, so the same storage write runs whichever manager is
     * picked.
     */
    public static void save(DiceGame game) {
        getManager(game).save(game);
    }

    public static DiceGameSummary getSummary(String gameId) {
        return BaseGameManager.getSummary(gameId);
    }

    public static DiceGame getGame(String gameId) {
        return BaseGameManager.getGame(gameId);
    }

    private static BaseGameManager getManager(DiceGame game) {
        return game.isLocal() ? localGameManager : apiGameManager;
    }

    public static void updateSummaries() {
        ApiGameManager.fetchSummaries();
    }

    public static void updateGame(String gameId) {
        ApiGameManager.fetchGame(gameId);
    }

    public static void clearCachedGame(String gameId) {
        BaseGameManager.clearCachedGame(gameId);
    }

    /**
     * Both cache entries are removed before the server call. An id that parses as a long is
     * treated as a server game, and a delete request goes out under the current user id. An id
     * that throws in parseLong lands in the catch and only gets a list-updated event. Any
     * exception thrown by deleteOnServer also lands in the catch.
     */
    public static void deleteGame(String gameId) {
        clearCachedGame(gameId);
        clearCachedSummary(gameId); // posts GameListUpdatedEvent for us
        try {
            Long.parseLong(gameId);
            BaseGameManager.deleteOnServer(gameId, Preferences.getInstance().getUserId());
        } catch (Exception e) {
            BaseGameManager.postGameListUpdated();
            // local game
        }
    }

    /**
     * The summary is removed first, so list subscribers, including ApiGameManager's handler, see
     * the list without it.
     */
    public static void clearCachedSummary(String gameId) {
        BaseGameManager.clearCachedSummary(gameId);
        BaseGameManager.postGameListUpdated();
    }

    public static void nudge(String gameId) {
        ApiGameManager.nudge(gameId);
    }

    public static String createLocalGame() {
        return LocalGameManager.createLocalGame().getGameId();
    }

    /**
     * This is a nice little helper method to go over cached games and see how many pending rolls
     * have been spent by the user. Note that this requires all games to be cached since it has to
     * instantiate the games.
     */
    public static int getPendingSpentBonusRolls() {
        // Only summaries with a cached game count. For example, 3 summaries with 2 cached games,
        // one of them flagged, gives 1.
        int count = 0;
        for(DiceGameSummary summary : getSummaries()) {
            DiceGame game = getGame(summary.getGameId());
            if(game != null)
                count += game.isPendingBonusRollUsed() ? 1 : 0;
        }
        return count;
    }

    public static void onGameOverMomentShown(String gameId) {
        ApiGameManager.onGameOverMomentShown(gameId);
    }

    public static List<DiceGameSummary> getSummariesForOpponent(final long opponentUserId){
        // Null summaries are dropped, and the result keeps only summaries whose opponent id equals
        // the argument.
        return FP.filter(new Predicate<DiceGameSummary>() {
            @Override
            public boolean apply(DiceGameSummary summary) {
                return summary != null && opponentUserId == summary.getOpponentUserId();
            }
        }, getSummaries());
    }

    public static List<DiceGame> getGamesForOpponent(final long opponentUserId) {
        // apply selects summaries for this opponent, and evaluate looks up each one's cached game,
        // which yields null when the game is not cached.
        List<DiceGame> result = FP.partialMap(new PartialFunction<DiceGameSummary, DiceGame>() {
            @Override
            public DiceGame evaluate(DiceGameSummary summary) {
                return GameManager.getGame(summary.getGameId());
            }

            @Override
            public boolean apply(DiceGameSummary summary) {
                return summary.getOpponentUserId() == opponentUserId;
            }
        }, getSummaries());
        // Strips every null entry, so the list holds only the games that were in the cache.
        result.removeAll(Collections.singleton(null));
        return result;
    }

    /**
     * Returns the latest game-over date among cached games against this opponent, or null if none
     * are cached or none have ended.
     */
    public static Date getLastGameOverDate(long opponentUserId) {
        Date lastPlayedDate = null;
        Iterator<DiceGame> games = getGamesForOpponent(opponentUserId).iterator();
        while(games.hasNext()){
            DiceGame game = games.next();
            // Games without a game-over date are skipped. The strict before() check keeps the
            // first of two equal dates, so dates A then B with A before B yields B.
            if(game.getGameOverDate() != null && (lastPlayedDate == null || lastPlayedDate.before(game.getGameOverDate()))){
                lastPlayedDate = game.getGameOverDate();
            }
        }

        return lastPlayedDate;
    }

}
