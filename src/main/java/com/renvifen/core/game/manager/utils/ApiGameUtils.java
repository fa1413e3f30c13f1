/*
 * Static helpers that build game create, load, forfeit, decline, turn and game-list requests and
 * run them through APIAsyncClient, each paired with a typed response handler that turns the
 * response into listener callbacks. The load and turn handlers share gameFromResponse, which takes
 * the DiceGame from the response data, attaches season and tournament projection data, and resets
 * per-turn state before anyone sees the game. Load responses also push the returned chat messages
 * into the chat room for that opponent and game before the listener gets the game. When playTurn
 * judges the game to be over, the turn request is batched with an inventory update instead of
 * being run on its own.
 */
package com.renvifen.core.game.manager.utils;

import com.google.gson.reflect.TypeToken;
import com.cydero.functional.Function;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.chat.ChatRoom;
import com.renvifen.core.game.api.TurnCreateRequest;
import com.renvifen.core.game.api.V2GameGetRequest;
import com.renvifen.core.game.api.V2GameGetResponse;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.ApiLoadGameListener;
import com.renvifen.core.game.manager.interfaces.ApiLoadSummariesListener;
import com.renvifen.core.game.manager.interfaces.ApiTurnPostListener;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.api.v2.GameListResponse;
import com.renvifen.core.home.api.v2.GameVersion;
import com.renvifen.core.home.api.v2.requests.GameListRequest;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.newGameMenu.api.v2.Message;
import com.renvifen.core.newGameMenu.api.v2.V2GameCreateRequest;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ApiGameUtils {
    //Start game v2
    public static void createGame(long recipientUserId, Enums.StartContext startContext, final ApiLoadGameListener listener) {
        V2GameCreateRequest gameCreateRequest = new V2GameCreateRequest();
        gameCreateRequest.setAllowDuplicate(true);
        gameCreateRequest.setOpponentUserId(recipientUserId);
        gameCreateRequest.setStartContext(startContext);

        APIAsyncClient.run(gameCreateRequest.toAPIRequest(), getLoadHandler(listener));
    }

    /**
     * The factory puts the league id, expected entry cost and commodity on the request; only the
     * start context is added here.
     */
    public static void createTournamentGame(String leagueId, int expectedEntryCost, CommodityKey expectedCommodity,
                                            Enums.StartContext context, final ApiLoadGameListener listener) {
        V2GameCreateRequest req = V2GameCreateRequest.tournamentGame(leagueId, expectedEntryCost, expectedCommodity);
        req.setStartContext(context);
        APIAsyncClient.run(req.toAPIRequest(), getLoadHandler(listener));
    }

    /**
     * The start context is always Random here, whatever the caller's flow.
     */
    public static void createRandomGame(final ApiLoadGameListener listener) {
        V2GameCreateRequest req = V2GameCreateRequest.randomGame();
        req.setStartContext(Enums.StartContext.Random);
        APIAsyncClient.run(req.toAPIRequest(), getLoadHandler(listener));
    }

    /**
     * Same as the user-id overload but names the opponent by user name, with duplicates allowed.
     */
    public static void createGame(String recipientUserName, Enums.StartContext startContext, final ApiLoadGameListener listener) {
        V2GameCreateRequest gameCreateRequest = new V2GameCreateRequest(recipientUserName);
        gameCreateRequest.setAllowDuplicate(true);
        gameCreateRequest.setStartContext(startContext);

        APIAsyncClient.run(gameCreateRequest.toAPIRequest(), getLoadHandler(listener));
    }

    /**
     * A forfeit is a turn with no dice state and the resigned flag set, carrying the caller's
     * previous state version.
     */
    public static void forfeit(DiceGame game, long previousStateVersion, final ApiTurnPostListener listener) {
        TurnCreateRequest request = new TurnCreateRequest(game, null);
        request.setResigned(true);
        request.setStateVersion(previousStateVersion);
        APIAsyncClient.run(request.toAPIRequest(), getTurnHandler(listener));
    }

    /**
     * Unlike forfeit, no state version is put on the request; only the declined flag is set.
     */
    public static void decline(DiceGame game, final ApiTurnPostListener listener) {
        TurnCreateRequest request = new TurnCreateRequest(game, null);
        request.setDeclined(true);
        APIAsyncClient.run(request.toAPIRequest(), getTurnHandler(listener));
    }

    public static void playTurn(DiceGame game, DiceState diceState, final ApiTurnPostListener listener) {
        TurnCreateRequest request = new TurnCreateRequest(game, diceState);
        // Non-final turns run as a single request; the last turn takes the batched path below.
        if (!isGameOver(game)) {
            APIAsyncClient.run(request.toAPIRequest(), getTurnHandler(listener));
        }
        else {
            APIRequest apiRequest = request.toAPIRequest();
            // The handler is attached to the request object because the batch is enqueued on the
            // HTTP client directly rather than passed through run.
            apiRequest.setHttpResponseHandler(getTurnHandler(listener));
            APIAsyncClient.getHttpClient().enqueue(InventoryManager.batchWithInventoryUpdate(apiRequest));
        }
    }

    /**
     * Local games are skipped and only id and version are sent; for example three summaries with
     * one local yield two GameVersion entries, and an all-local list still sends an empty request.
     */
    public static void fetchSummaries(List<DiceGameSummary> games, final ApiLoadSummariesListener summariesListener) {
        List<GameVersion> gameVersions = new ArrayList<GameVersion>();
        for (DiceGameSummary game : games) {
            if(!game.isLocal())
                gameVersions.add(new GameVersion(game.getGameId(), game.getVersion()));
        }
        APIRequestWrapper request = new GameListRequest(Preferences.getInstance().getUserId(), gameVersions);

        APIAsyncClient.run(request.toAPIRequest(), createGetSummariesHandler(summariesListener));
    }

    public static void fetchGame(String gameId, final ApiLoadGameListener listener) {
        APIRequestWrapper request = new V2GameGetRequest(gameId);
        APIAsyncClient.run(request.toAPIRequest(), getLoadHandler(listener));
    }

    /**
     * Tournament games end when the device player reaches 13 turns; other games count only when
     * the device player is player 2, so a device player 1 with 13 turns returns false.
     */
    private static boolean isGameOver(DiceGame game) {
        boolean isGameOver = false;

        if (game.isTournament()) {
            if (game.getDevicePlayer().getState().getTurnCount() == 13) {
                isGameOver = true;
            }
        }
        else {
            // Compares references, so the device player must be the same object as player 2, not
            // merely an equal one.
            if (game.getDevicePlayer() == game.getPlayer2()) {
                int turnCount = game.getDevicePlayer().getState().getTurnCount();
                if (turnCount == 13) {
                    isGameOver = true;
                }
            }
        }
        return isGameOver;
    }

    /**
     * Builds the handler for a game create or load response.
     *
     * @param listener will be given the new game object or an error.
     */
    private static TypedAsyncHttpResponseHandler<V2GameGetResponse> getLoadHandler(
            final ApiLoadGameListener listener) {
        return new TypedAsyncHttpResponseHandler<V2GameGetResponse>(
                new TypeToken<APIResponse<V2GameGetResponse>>() {
                }) {
            @Override public void onSuccess(APIResponse<V2GameGetResponse> content) {
                // A success without data or without a game goes to this handler's own onFailure,
                // which then maps the status code and error.
                if (content.getData() == null) {
                    onFailure(content);
                } else {
                    DiceGame game = gameFromResponse(content);
                    if (game == null) {
                        onFailure(content);
                    } else {
                        // Each server Message is built into a ChatMessage, keeping the response
                        // order.
                        List<ChatMessage> messageList = new ArrayList<ChatMessage>();
                        for (Message m : content.getData().getMessages()) {
                            messageList.add(m.build());
                        }

                        // The room is found by opponent id and game id and loaded before onGame,
                        // so chat is in place when the view gets the game.
                        ChatRoom room =
                                Chat.getRoomForOpponentAndGameId(game.getOpponentId(), game.getGameId());
                        room.onMessagesLoaded(messageList);
                        listener.onGame(game);
                    }
                }
            }

            // Checks run in order: status 202 wins even if an error is present, then a missing
            // error means NETWORK_ERROR, then HTTP 409 and 404; any other code, such as 500,
            // leaves the reason null.
            @Override public void onFailure(APIResponse<V2GameGetResponse> content) {
                GameNotCreatedReason errorType;
                if (content.getStatusCode() == 202) {
                    //the other player is already waiting for us.
                    errorType = GameNotCreatedReason.WAITING_FOR_OPPONENT;
                } else if (content.getError() == null) {
                    errorType = GameNotCreatedReason.NETWORK_ERROR;
                } else if (content.getError().getHttpCode() == 409) {
                    errorType = GameNotCreatedReason.DUPLICATE;
                } else if (content.getError().getHttpCode() == 404) {
                    errorType = GameNotCreatedReason.USER_NOT_FOUND;
                } else {
                    errorType = null;
                }
                // The failure type is always API_ERROR on this path, even when the reason is
                // NETWORK_ERROR because the error was missing.
                listener.onFailure(new FailureReason(FailureReason.FailureType.API_ERROR, content.getError(), errorType));
            }

            @Override
            public void onError(Throwable error) {
                // Transport-level failures carry no APIError but share the NETWORK_ERROR reason
                // with the error-less API case above.
                listener.onFailure(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null, GameNotCreatedReason.NETWORK_ERROR));
            }
        };
    }

    private static TypedAsyncHttpResponseHandler getTurnHandler(final ApiTurnPostListener listener) {
        return new TypedAsyncHttpResponseHandler<V2GameGetResponse>(new TypeToken<APIResponse<V2GameGetResponse>>() {
        }) {
            @Override
            public void onSuccess(APIResponse<V2GameGetResponse> content) {
                // A success with no data, or with no game in it, is routed through onFailure.
                DiceGame game = gameFromResponse(content);
                if (game == null) {
                    onFailure(content);
                    return;
                }
                // getData is non-null here because gameFromResponse only returns a game when the
                // data is present.
                List<AchievementWithProgressDto> completedAchievements = content.getData().getCompletedAchievements();

                listener.onTurnPosted(game, completedAchievements);
            }

            @Override
            public void onFailure(APIResponse<V2GameGetResponse> content) {
                //conflict - tell the view about the new game object and get them to refresh.
                if (content != null && content.getError() != null &&
                        (content.getError().getHttpCode() == 409 || content.getError().getCode() == 666)) {
                    // An error response may have no data, in which case gameFromResponse returns
                    // null and onConflict receives that null.
                    DiceGame game = gameFromResponse(content);
                    listener.onConflict(game);
                }
                //either an api or network error.  Tell the view and they can decide what to do.
                else {
                    if (content != null && content.getError() != null) {
                        APIError error = content.getError();
                        listener.onFailure(new FailureReason(FailureReason.FailureType.API_ERROR, error));
                    } else {
                        // Reached with no content or no error, for example a success whose data
                        // held no game.
                        listener.onFailure(new FailureReason(FailureReason.FailureType.OTHER, null));
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null));
            }
        };
    }

    /**
     * Lists shown and hidden games; a success with no content or no data is reported as OTHER, and
     * API failures pass the response's error through as is.
     */
    private static TypedAsyncHttpResponseHandler createGetSummariesHandler(final ApiLoadSummariesListener listener) {
        return new TypedAsyncHttpResponseHandler<GameListResponse>(new TypeToken<APIResponse<GameListResponse>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<GameListResponse> content) {
                if (content != null && content.getData() != null) {
                    listener.onSummaries(content.getData().getShowGames(), content.getData().getHideGames());
                }
                else {
                    listener.onFailure(new FailureReason(FailureReason.FailureType.OTHER, null));
                }
            }

            @Override
            public void onFailure(APIResponse<GameListResponse> content) {
                listener.onFailure(new FailureReason(FailureReason.FailureType.API_ERROR, content.getError()));
            }

            @Override
            public void onError(Throwable error) {
                listener.onFailure(new FailureReason(FailureReason.FailureType.NETWORK_ERROR, null));
            }
        };
    }

    /**
     * Mutates the game object taken from the response, and returns null when the content, its data
     * or the game is missing.
     */
    private static DiceGame gameFromResponse(APIResponse<V2GameGetResponse> content) {
        DiceGame game = null;
        if (content != null && content.getData() != null) {
            game = content.getData().getGame();
            if (game == null) {
                return null;
            }
            game.setSeasonProgress(content.getData().getSeasonProgress());
            // Season progress is set for every game, but projected score and prompt text only for
            // tournaments.
            if (game.isTournament()) {
                game.setProjectedScore(content.getData().getProjectedScore());
                game.setProjectedScoreText(content.getData().getPrompt());
            }

            //make sure the next player sees the initial state not data from the previous state.
            DiceState activeState = game.getActivePlayer().getState();
            // A null active state is left untouched; otherwise it restarts at move 0, state
            // version 0, five zeroed current-turn slots and no rolls.
            if (activeState != null) {
                activeState.setNeedsToPlay(false);
                activeState.setMove(0);
                activeState.setStateVersion(0L);
                activeState.setCurrentTurn(new int[5]);
                activeState.getRolls().clear();
            }

            // Only the play flag is cleared for the inactive player; the rest of its state is
            // kept.
            DiceState inactiveState = game.getInactivePlayer().getState();
            if (inactiveState != null) {
                inactiveState.setNeedsToPlay(false);
            }
        }

        return game;
    }

    /**
     * Builds a User for a summary's opponent, working out the opponent id relative to the current
     * user's id from Preferences.
     */
    public static Function<DiceGameSummary, User> UserForDiceGameSummaryFunction = new Function<DiceGameSummary, User>() {
        @Override
        public User evaluate(DiceGameSummary diceGameSummary) {
            User user = new User();
            user.setUserId(diceGameSummary.getOpponentUserId(Preferences.getInstance().getUserId()));
            user.setDisplayName(diceGameSummary.getOpponentDisplayName());
            user.setName(diceGameSummary.getOpponentName());
            user.setPictureUrlMedium(diceGameSummary.getOpponentPictureUrlMedium());
            user.setPictureUrlSmall(diceGameSummary.getOpponentPictureUrlSmall());
            return user;
        }
    };

    /**
     * Keeps the local device state when a refresh did not advance it: with both device state
     * versions at 7 the old state and rolled-dice index replace the new ones, while 8 against 7
     * keeps the new game; a null old game returns the new game unchanged.
     */
    public static DiceGame chatExploitPrevention(DiceGame newGame, DiceGame oldGame) {
        if (oldGame != null) {
            if (newGame.getDevicePlayer().getStateVersion() == oldGame.getDevicePlayer().getStateVersion()) {
                newGame.getDevicePlayer().setState(oldGame.getDevicePlayer().getState());
                newGame.setRolledDiceIndex(oldGame.getRolledDiceIndex());
            }
        }
        return newGame;
    }
}
