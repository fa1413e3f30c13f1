package com.renvifen.jarcore.chat.datasource;

import com.android.internal.util.Predicate;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.jarcore.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * This class provides access to message data from the Dice API.
 */
public class MessagesDataSource {

    // State for retrieving messages
    private String gameId;
    /**
     * Builder state. Setters only overwrite, so a reused instance keeps every earlier setting.
     * Each call method checks at call time which combination it accepts and throws
     * IllegalArgumentException otherwise.
     */
    private long userId;
    private boolean clearUnread;
    private long[] opponents;
    private ChatMessage afterMessage;
    private ChatMessage beforeMessage;
    private MessagesListener messagesListener;
    // Additional State for clearing messages
    private ChatMessage clearMessage;
    private ClearListener clearListener;
    // Additional State for sending messages
    private String message;

    /**
     * Constructor. Initializes internal state. Use the {@code with***} methods to set up
     * the desired API call, then call the function that will trigger
     * execution of the API call (e.g. {@code getMessages()} or {@code sendMessage()}).
     */
    public MessagesDataSource() {
        gameId = null;
        // -1 marks "not set". getMessages skips the sender filter for it and clearMessages rejects
        // it, so a real id of -1 can't be used.
        userId = -1;
        clearUnread = false;
        opponents = null;
        afterMessage = null;
        beforeMessage = null;
        clearMessage = null;
        message = null;
    }

    /**
     * The GameId to retrieve messages for, or clear messages for
     * @param gameId the game to retrieve messages for
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource withGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    /**
     *
     * @param userId "me" in the viewer context; sender filter for getMessages(), required by clearMessages()
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource withUserId(long userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Sets the clearUnread flag.
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource withClearUnread() {
        clearUnread = true;
        return this;
    }

    /**
     *
     * @param opponents User IDs of "opponent(s)" in the viewer context; for unread counters
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource withOpponents(long[] opponents) {
        // The array reference is kept, not copied. Every call reads only opponents[0], so a
        // non-null array must hold at least one element.
        this.opponents = opponents;
        return this;
    }

    /**
     *
     * @param message for getMessages().after();
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource after(ChatMessage message) {
        // after() and before() exclude each other in getMessages. sendMessage and clearMessages
        // reject either one.
        afterMessage = message;
        return this;
    }

    /**
     *
     * @param message for getMessages().before();
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource before(ChatMessage message) {
        beforeMessage = message;
        return this;
    }

    /**
     *
     * @param message message stored as the clear marker
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource clear(ChatMessage message) {
        clearMessage = message;
        return this;
    }

    /**
     *
     * @param message message body for sendMessage()
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource withMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     *
     * @param messagesListener listener for getMessages() and sendMessage()
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource withMessagesListener(MessagesListener messagesListener) {
        this.messagesListener = messagesListener;
        return this;
    }

    /**
     *
     * @param clearListener listener for clearMessages()
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource withClearListener(ClearListener clearListener) {
        this.clearListener = clearListener;
        return this;
    }

    /**
     * Initiates a request to the Dice API to retrieve a list of {@link ChatMessage} objects
     * for {@code gameId}.
     *
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource getMessages() {
        // (Re)validate state
        if (gameId == null) {
            // Validation happens here rather than in the setters, because setters may be chained
            // in any order.
            throw new IllegalArgumentException("set gameId");
        }
        if (messagesListener == null) {
            throw new IllegalArgumentException("set messagesListener");
        }
        if (afterMessage != null && beforeMessage != null) {
            throw new IllegalArgumentException("can't call both after() and before()");
        }

        // Build the request
        final V2MessagesGetRequestDto requestDto = new V2MessagesGetRequestDto(gameId);
        if (userId != -1) {
            requestDto.withSenderUserId(userId);
        }
        if (opponents != null) {
            // Only the first opponent becomes the recipient filter.
            requestDto.withRecipientUserId(opponents[0]);
        }
        if (afterMessage != null) {
            requestDto.after(afterMessage);
        }
        if (beforeMessage != null) {
            requestDto.before(beforeMessage);
        }
        APIRequest request = requestDto.toAPIRequest();

        // Build the response handler
        TypeToken<APIResponse<List<V2MessagesGetResponseDto>>> cType = new TypeToken<APIResponse<List<V2MessagesGetResponseDto>>>() {};
        TypedAsyncHttpResponseHandler<List<V2MessagesGetResponseDto>> responseHandler
                = new TypedAsyncHttpResponseHandler<List<V2MessagesGetResponseDto>>(cType) {
            @Override
            public void onSuccess(int statusCode, APIResponse<List<V2MessagesGetResponseDto>> apiResponse) {
                List<V2MessagesGetResponseDto> v2chatMessageList = apiResponse.getData();
                // Messages are converted one by one in the order the server returned them. The
                // listener gets a new list.
                Timber.i("onSuccess: %s messages", v2chatMessageList.size());

                // Convert v2 DTOs to ChatMessage models
                List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>(v2chatMessageList.size());
                for (V2MessagesGetResponseDto chatMessageV2 : v2chatMessageList) {
                    chatMessageList.add(chatMessageV2.build());
                }
                messagesListener.onMessagesLoaded(chatMessageList);
            }

            @Override
            public void onFailure(APIResponse<List<V2MessagesGetResponseDto>> response) {
                // Failure and error both collapse to onFailure, with no status or cause passed on.
                messagesListener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                messagesListener.onFailure();
            }
        };

        // Execute the request/response
        APIAsyncClient.run(request, responseHandler);

        return this;
    }

     /**
     * Initiates a request to the Dice API to send a message to `opponents[0]`.
     *
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource sendMessage() {
        // (Re)validate state
        if (gameId == null) {
            throw new IllegalArgumentException("set gameId");
        }
        if (message == null) {
            throw new IllegalArgumentException("set message");
        }
        if (opponents == null) {
            throw new IllegalArgumentException("set opponents");
        }
        if (afterMessage != null) {
            throw new IllegalArgumentException("no after");
        }
        if (beforeMessage != null) {
            throw new IllegalArgumentException("no before");
        }
        if (messagesListener == null) {
            throw new IllegalArgumentException("set messagesListener");
        }
        // A send refuses an instance set up with a clearListener, keeping send and clear setups
        // apart.
        if (clearListener != null) {
            throw new IllegalArgumentException("no clearListener");
        }

        // Build the request
        final long recipientId = opponents[0];
        V2MessagesPostRequestDto requestDto = new V2MessagesPostRequestDto(gameId, recipientId, message);
        APIRequest request = requestDto.toAPIRequest();

        // Build the response handler
        TypeToken<APIResponse<V2MessagesGetResponseDto>> cType = new TypeToken<APIResponse<V2MessagesGetResponseDto>>() {};
        TypedAsyncHttpResponseHandler<V2MessagesGetResponseDto> responseHandler
                = new TypedAsyncHttpResponseHandler<V2MessagesGetResponseDto>(cType) {
            @Override
            public void onSuccess(APIResponse<V2MessagesGetResponseDto> apiResponse) {
                V2MessagesGetResponseDto response = apiResponse.getData();

                // Convert the v2 DTO to a ChatMessage model
                List<ChatMessage> chatMessageList = new ArrayList<>(1);
                chatMessageList.add(response.build());
                messagesListener.onMessagesLoaded(chatMessageList);
            }

            @Override
            public void onFailure(APIResponse<V2MessagesGetResponseDto> response) {
                messagesListener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                messagesListener.onFailure();
            }
        };

        // Execute the request/response
        APIAsyncClient.run(request, responseHandler);

        return this;
    }

    /**
     * Initiates a request to the Dice API to clear messages
     * between {@code userId} and `opponents[0]`.
     *
     * @return MessagesDataSource for call chaining
     */
    public MessagesDataSource clearMessages() {
        // Build the response handler
        TypedAsyncHttpResponseHandler<JsonElement> responseHandler = new DefaultHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                clearListener.onClear();
            }

            @Override
            public void onFailure(int statusCode, String content) {
                clearListener.onFailure();
            }

            @Override
            public void onError(Throwable error) {
                clearListener.onFailure();
            }
        };

        //  Validate state
        if (clearListener == null) {
            throw new IllegalArgumentException("set clearListener");
        }

        if (gameId == null) {
            throw new IllegalArgumentException("set gameId");
        }
        // userId is required here because it is part of the PUT body.
        if (userId == -1) {
            throw new IllegalArgumentException("set userId");
        }
        if (opponents == null) {
            throw new IllegalArgumentException("set opponents");
        }
        if (afterMessage != null) {
            throw new IllegalArgumentException("no after");
        }
        if (beforeMessage != null) {
            throw new IllegalArgumentException("no before");
        }

        // Build the request
        long recipientId = opponents[0];
        V2MessagesPutRequestDto requestDto = new V2MessagesPutRequestDto(gameId, userId, recipientId);
        // The request sets the unread count to zero and the cutoff to now, in UTC. These calls
        // repeat the constructor's defaults with a fresh time.
        APIRequest request = requestDto
                        .setUnreadCount(0)
                        .setCutoff(new Date())
                        .toAPIRequest();

        // Execute the request/response
        APIAsyncClient.run(request, responseHandler);

        return this;
    }

    /**
     * Checks nothing. Reads opponents[0] and userId directly, so opponents must be set first.
     * Scans all locally stored game summaries, keeps those against that opponent, and sends one
     * reset request per game. Outcomes are ignored and no listener is called.
     */
    public void markMessagesRead() {
        // 1st step: get game id(s), which is a two-step process of asking for all games
        // and filtering to find the ones with opponent(s) == MESSAGES DATA SOURCE opponent(s).
        List<DiceGameSummary> summariesV2 = Application.getStorage().getAll(DiceGameSummary.class);
        List<DiceGameSummary> summariesWithThisOpponent = FP.filter(new Predicate<DiceGameSummary>() {
            @Override
            public boolean apply(DiceGameSummary game) {
                return game.getOpponentUserId() == MessagesDataSource.this.opponents[0];
            }
        }, summariesV2);

        // 2nd step: mark those games as read.
        for (DiceGameSummary gameSummaryV2 : summariesWithThisOpponent) {
            APIRequest v2request = new V1MessagesClearUnreadRequestDto(gameSummaryV2.getGameId(), userId).toAPIRequest();
            // Fire-and-forget: the default handler reports nothing back.
            APIAsyncClient.run(v2request, DefaultHttpResponseHandler.INSTANCE);
        }
    }

    /*
     * INTERNAL CLASSES
     */

    /**
     * A callback interface called when the results of a getMessages() or sendMessage() call are ready.
     */
    public interface MessagesListener {
        /**
         * Receives results from both getMessages (many) and sendMessage (one).
         */
        public void onMessagesLoaded(List<ChatMessage> chatMessageList);
        public void onFailure();
    }

    /**
     * A callback interface called when the results of a clearMessages() call are ready.
     */
    public interface ClearListener {
        public void onClear();
        public void onFailure();
    }
}
