/*
 * Shared cache layer for both managers, built on Application storage. Games and summaries are
 * stored as separate types under the same game id, and opponent players are stored under their
 * user id. The static helpers read, write and delete these entries and post bus events. The
 * deletes post nothing, so callers must post list updates themselves. Subclasses supply the five
 * game actions.
 */
package com.renvifen.core.game.manager.impls;

import com.renvifen.core.Application;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.game.manager.events.GameUpdatedEvent;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.api.v2.requests.GameDeleteRequest;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Preferences;

import java.util.List;

/**
* Base class for all GameManagers (local versus online)
*/
public abstract class BaseGameManager  {

    public static void save(DiceGame game) {
        // Each save also stores the opponent player under the opponent id, overwriting the earlier
        // entry for that user.
        Application.getStorage().put(game.getGameId(), game);
        Application.getStorage().put(game.getOpponentId(), game.getOpponentPlayer());
    }

    public static DiceGame getGame(String gameId) {
        return Application.getStorage().get(gameId, DiceGame.class);
    }

    //Just delete the object, do not post an event
    public static void clearCachedGame(String gameId) {
        // Deletes only the DiceGame entry, and the summary stored under the same id stays.
        Application.getStorage().delete(gameId, DiceGame.class);
    }

    protected static void saveSummary(DiceGameSummary summary) {
        Application.getStorage().put(summary.getGameId(), summary);
        
        // The player that is not the current user gets stored. With user 7, player1 7 and player2
        // 9, player 9 is stored under id 9. If the user matches neither id, player1 is stored.
        long userId = Preferences.getInstance().getUserId();
        if(summary.getPlayer1Id() == userId){
            Application.getStorage().put(summary.getPlayer2Id(), summary.getPlayer2());
        }else{
            Application.getStorage().put(summary.getPlayer1Id(), summary.getPlayer1());
        }

    }

    public static DiceGameSummary getSummary(String gameId) {
        return Application.getStorage().get(gameId, DiceGameSummary.class);
    }

    //Just delete the object, do not post an event
    public static void clearCachedSummary(String gameId) {
        Application.getStorage().delete(gameId, DiceGameSummary.class);
    }

    public static List<DiceGameSummary> getSummaries() {
        return Application.getStorage().getAll(DiceGameSummary.class);
    }

    protected static void postGameUpdated(DiceGame game) {
        Application.getEventBus().post(new GameUpdatedEvent(game.getGameId()));
    }

    public static void postGameListUpdated() {
        Application.getEventBus().post(new GameListUpdatedEvent());
    }

    /**
     * The request runs asynchronously with the shared default handler, and nothing here reacts to
     * its result. Callers clear the cache before calling it.
     */
    public static void deleteOnServer(String gameId, long userId) {
        GameDeleteRequest deleteRequest = new GameDeleteRequest(userId, gameId);
        APIAsyncClient.run(deleteRequest, DefaultHttpResponseHandler.INSTANCE);
    }

    abstract public void createGame(long userId, Enums.StartContext startContext, LoadGameListener listener);
    abstract public void decline(DiceGame gameToDecline, TurnPostListener listener);
    abstract public void forfeit(DiceGame toForfeit, long requestedVersion, TurnPostListener listener);
    abstract public void playTurn(DiceGame toPlay, DiceState desiredState, TurnPostListener listener);
    abstract public void rematch(DiceGame finishedGame, Enums.StartContext startContext, LoadGameListener listener);
}
