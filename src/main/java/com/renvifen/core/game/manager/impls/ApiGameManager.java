/*
 * Server-backed game manager. Each action sends its request through ApiGameUtils. On success or
 * conflict it caches the game the server returned, posts GameUpdatedEvent, then hands only the
 * game id to the caller's listener. Failures pass the reason through without touching the cache.
 * Two bus handlers keep games and summaries in step: a list update fetches any remote game that is
 * missing or older than its summary, and a game update refetches summaries when the summary is
 * missing or behind. Each fetch posts the event that drives the other check. fetchSummaries merges
 * the server list into the cache, keeping stored ids and the end-of-game overlay flag, and drops
 * the summaries the server marks hidden.
 */
package com.renvifen.core.game.manager.impls;

import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.game.manager.events.GameUpdatedEvent;
import com.renvifen.core.game.manager.interfaces.ApiLoadGameListener;
import com.renvifen.core.game.manager.interfaces.ApiLoadSummariesListener;
import com.renvifen.core.game.manager.interfaces.ApiTurnPostListener;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.game.manager.utils.ApiGameUtils;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.api.v2.requests.NudgeRequest;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.yahtzee.R;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ApiGameManager extends BaseGameManager {

    /**
     * Registration is what lets the onEventMainThread handlers below receive events, so these
     * handlers only run while an instance exists.
     */
    public ApiGameManager() {
        Application.getEventBus().register(this);
    }

    @Override
    public void rematch(DiceGame gameToRematch, Enums.StartContext startContext, LoadGameListener loadGameListener) {
        // The old game is used only for its opponent id, and the rematch is an unrelated new game
        // created through createGame(long).
        createGame(gameToRematch.getOpponentId(), startContext, loadGameListener); //start it as a new game
    }

    @Override
    public void forfeit(DiceGame toForfeit, long requestedVersion, final TurnPostListener listener) {
        // requestedVersion goes to the server with the forfeit. On a conflict the server's current
        // game is cached and announced, so the caller can reload it by id through onConflict.
        ApiGameUtils.forfeit(toForfeit, requestedVersion, new ApiTurnPostListener() {
            @Override
            public void onTurnPosted(DiceGame game, List<AchievementWithProgressDto> achievements) {
                // The save comes before the post, so subscribers that call getGame on the event
                // read the new state.
                save(game);
                postGameUpdated(game);
                listener.onTurnPosted(game.getGameId(), achievements);
            }

            @Override
            public void onConflict(DiceGame game) {
                save(game);
                postGameUpdated(game);
                listener.onConflict(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason error) {
                listener.onFailure(error);
            }
        });
    }

    @Override
    public void decline(DiceGame gameToDecline, final TurnPostListener listener) {
        // Same flow as forfeit: the cache is updated and the event posted on success or conflict,
        // and failures pass through untouched.
        ApiGameUtils.decline(gameToDecline, new ApiTurnPostListener() {
            @Override
            public void onTurnPosted(DiceGame game, List<AchievementWithProgressDto> achievements) {
                save(game);
                postGameUpdated(game);
                listener.onTurnPosted(game.getGameId(), achievements);
            }

            @Override
            public void onConflict(DiceGame game) {
                save(game);
                postGameUpdated(game);
                listener.onConflict(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason error) {
                listener.onFailure(error);
            }
        });
    }

    @Override
    public void playTurn(DiceGame toPlay, DiceState desiredState, final TurnPostListener listener) {
        // The desired state is sent to the server. The game cached afterwards is the one the
        // server returns, not desiredState.
        ApiGameUtils.playTurn(toPlay, desiredState, new ApiTurnPostListener() {

            @Override
            public void onTurnPosted(DiceGame game, List<AchievementWithProgressDto> achievements) {
                save(game);
                postGameUpdated(game);
                listener.onTurnPosted(game.getGameId(), achievements);
            }

            @Override
            public void onConflict(DiceGame game) {
                save(game);
                postGameUpdated(game);
                listener.onConflict(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason error) {
                listener.onFailure(error);
            }
        });
    }

    /*
     * Event Listener
     */

    public void onEventMainThread(GameListUpdatedEvent event) {
        // Ensure all summaries have their games
        for (DiceGameSummary gameSummary : getSummaries()) {
            // Local summaries are skipped because they have no server copy to fetch.
            if(!gameSummary.isLocal()) {
                DiceGame game = getGame(gameSummary.getGameId());
                // For example, a cached game at version 4 with its summary at version 5 triggers a
                // fetch, while equal versions do nothing.
                if (game == null || game.getVersion() < gameSummary.getVersion()) {
                    fetchGame(gameSummary.getGameId()); // Posts GameUpdatedEvent on success
                }
            }
        }
    }

    /**
     * getGame(gameId) is dereferenced here without a null check. Every poster of GameUpdatedEvent
     * in these files saves the game before posting.
     */
    public void onEventMainThread(GameUpdatedEvent event) {
        String gameId = event.gameId;
        DiceGameSummary summary = getSummary(gameId);
        // Ensure summary version is up-to-date with game
        if(summary == null || summary.getVersion() < getGame(gameId).getVersion()) {
            fetchSummaries(); // Posts GameListUpdatedEvent on success
        }
    }

    /*
     * Fetch
     */

    public static void fetchGame(final String gameId) {
        // On failure nothing is cached and no event is posted, so the version check runs again
        // only on the next list update.
        ApiGameUtils.fetchGame(gameId, new ApiLoadGameListener() {
            @Override
            public void onGame(DiceGame game) {
                // The server copy and the cached copy (null on the first fetch) go through
                // chatExploitPrevention, and its return value, not the raw server game, is what
                // gets cached.
                DiceGame incomingGame = ApiGameUtils.chatExploitPrevention(game, getGame(gameId));
                // This runs before save, so whatever it changes on the game is included in the
                // cached copy.
                incomingGame.acquireOpponentEquippedDice();
                save(incomingGame);
                postGameUpdated(incomingGame);
            }

            @Override
            public void onFailure(FailureReason error) {
            }
        });
    }

    public static void fetchSummaries() {

        // Without credentials the method returns before any event is posted, so list subscribers
        // are not refreshed here.
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping game summary fetch without credentials");
            return;
        }

        Timber.d("fetching");

        // The cached summaries are sent along, and the callback receives the server's answer split
        // into summaries to show and summaries to hide.
        ApiGameUtils.fetchSummaries(getSummaries(), new ApiLoadSummariesListener() {
            @Override
            public void onSummaries(List<DiceGameSummary> showGameSummaries, List<DiceGameSummary> hideSummaries) {

                Timber.d("fetched");

                // Save the summaries and associated users

                for (DiceGameSummary summary : showGameSummaries) {
                    // Update game cache

                    DiceGameSummary oldSummary = BaseGameManager.getSummary(summary.getGameId());
                    // An incoming summary keeps the overlay flag of the one it replaces, so an
                    // overlay not yet shown survives the next fetch. It is only switched on when
                    // the game has just ended.
                    summary.setShowEndOfGameOverlay(oldSummary != null && oldSummary.shouldShowEndOfGameOverlay());
                    // Copying gameId from the cached summary keeps the key saveSummary stores
                    // under unchanged, so the cached entry is overwritten rather than duplicated.
                    if (oldSummary != null) {


                        summary.setId(oldSummary.getId());
                        summary.setGameId(oldSummary.getGameId());

                        // A game-over date that is new since the last fetch marks a game that
                        // ended in between. A status of 2 skips the overlay, the analytics event
                        // and the LimitedEvent, but the cached game is cleared in every case.
                        if (summary.getGameOverDate() != null && oldSummary.getGameOverDate() == null) {
                            // Game just ended

                            if (summary.getStatus() != 2) {
                                summary.setShowEndOfGameOverlay(true);
                                Application.getAnalytics().log(new OtherEvents.GameOver(summary.getGameId()));
                                LimitedEvent.occur("GAME_COMPLETED");
                            }
                            // Clear game so we fetch a fresh version on next request
                            DiceGame old = getGame(summary.getGameId());
                            // With the game cleared, the list-updated handler finds no cached game
                            // and fetches a fresh one after the event posted below.
                            if (old != null) {
                                clearCachedGame(old.getGameId());
                            }
                        }
                    }
                    saveSummary(summary);


                    // The opponent user is derived from the summary and stored as well, so user
                    // lookups stay current with each fetch.
                    User opponent = ApiGameUtils.UserForDiceGameSummaryFunction.evaluate(summary);

                    User.save(opponent);
                }


                // Update the chat room unread counts

                for (final DiceGameSummary summary : showGameSummaries) {
                    // Unread counts come only from shown summaries, after all of them have been
                    // saved.
                    Chat.getRoomForGameSummary(summary).setUnreadCount(summary.getUnreadMessageCount());
                }




                // Hidden games are removed from the local cache only; no delete request is sent to
                // the server.
                for (DiceGameSummary summary : hideSummaries){
                    clearCachedSummary(summary.getGameId());
                    clearCachedGame(summary.getGameId());
                }

                // The event is posted on both success and failure, so list subscribers refresh and
                // the version-check handler reruns either way.
                postGameListUpdated();
            }

            @Override
            public void onFailure(FailureReason error) {
                postGameListUpdated();
            }
        });
    }

    /**
     * The create methods here share one pattern: on success the game is cached and
     * GameUpdatedEvent posted before the listener gets the id, and on failure the reason passes
     * straight through.
     */
    public static void createTournamentGame(String tournamentId, int expectedEntryCost, CommodityKey commodityKey, Enums.StartContext startContext, final LoadGameListener listener) {
        ApiGameUtils.createTournamentGame(tournamentId, expectedEntryCost, commodityKey, startContext, new ApiLoadGameListener() {
            @Override
            public void onGame(DiceGame game) {
                save(game);
                postGameUpdated(game);
                listener.onGame(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason error) {
                listener.onFailure(error);
            }
        });
    }

    public static void createRandomGame(final LoadGameListener listener) {
        ApiGameUtils.createRandomGame(new ApiLoadGameListener() {

            @Override
            public void onGame(DiceGame game) {
                save(game);
                postGameUpdated(game);
                listener.onGame(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason error) {
                listener.onFailure(error);
            }
        });

    }

    public static void createGame(String username, Enums.StartContext startContext, final LoadGameListener listener) {
        ApiGameUtils.createGame(username, startContext, new ApiLoadGameListener() {
            @Override
            public void onGame(DiceGame game) {
                save(game);
                postGameUpdated(game);
                listener.onGame(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason error) {
                listener.onFailure(error);
            }
        });
    }

    @Override
    public void createGame(long opponentId, Enums.StartContext startContext, final LoadGameListener listener) {
        ApiGameUtils.createGame(opponentId, startContext, new ApiLoadGameListener() {
            @Override
            public void onGame(DiceGame game) {
                save(game);
                postGameUpdated(game);
                listener.onGame(game.getGameId());
            }

            @Override
            public void onFailure(FailureReason error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * lastNudge is stamped and saved before the request is sent, and it stays set even if the
     * request fails.
     */
    public static void nudge(String gameId) {
        DiceGameSummary gameSummary = getSummary(gameId);
        if(gameSummary != null) {
            gameSummary.setLastNudge(new Date());
            saveSummary(gameSummary);
        }
        NudgeRequest request = new NudgeRequest(gameId);
        APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<JsonElement>(new TypeToken<APIResponse<JsonElement>>(){}.getType()) {
            @Override
            public void onSuccess(int httpStatus, APIResponse<JsonElement> content) {
                SafeToast.show(R.string.fragment_gamelist_nudge_nudge_sent, Toast.LENGTH_SHORT);
            }

            @Override
            public void onFailure(APIResponse<JsonElement> content) {
                String toastText = Application.getContext().getString(R.string.fragment_gamelist_error_nudge);
                APIError error = content.getError();
                // For error codes 6010, 6011 and 6012 the server's own message is shown. Any other
                // failure shows the generic nudge error string.
                if(error != null && (error.getCode() == 6011 || error.getCode() == 6010 || error.getCode() == 6012)) {
                    toastText = error.getMessage();
                }
                SafeToast.show(toastText, Toast.LENGTH_SHORT);
            }

            // Transport errors are swallowed, so no toast appears for them.
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Clearing the flag and saving it means fetchSummaries carries false forward until it sees the
     * game newly end.
     */
    public static void onGameOverMomentShown(String gameId) {
        DiceGameSummary gameSummary = getSummary(gameId);
        if(gameSummary != null) {
            gameSummary.setShowEndOfGameOverlay(false);
            saveSummary(gameSummary);
        }
    }
}
