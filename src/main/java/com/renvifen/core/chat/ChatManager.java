/*
 * Hands out one ChatRoom per opponent id, creating it on first request, and stores the whole map
 * through Application storage. The constructor registers on the event bus and loads the stored
 * map, starting empty if nothing is stored. Every ChatChangeEvent, of any type and any opponent,
 * triggers a save of all rooms. A non-empty game id is written onto the returned room, so rooms
 * follow the most recent game with that opponent.
 */
package com.renvifen.core.chat;

import com.renvifen.core.Application;
import com.renvifen.core.home.api.v2.DiceGameSummary;

import java.util.HashMap;

/** Keeps chat rooms by opponent id and persists them to storage on chat changes. */
public class ChatManager {
    private static final String TAG = ChatManager.class.getCanonicalName();
    private static final String STORAGE_KEY = TAG + ".storage.key";
    private HashMap<Long,ChatRoom> cachedChatRooms = new HashMap<Long, ChatRoom>();
    private HashMap<Long,ChatRoom> chatRoomsForOpponentId = new HashMap<Long, ChatRoom>();

    public ChatManager() {
        Application.getEventBus().register(this);
        // Read back as a raw HashMap, so key and value types depend on how storage restores them.
        chatRoomsForOpponentId = Application.getStorage().get(STORAGE_KEY,HashMap.class);
        if(chatRoomsForOpponentId == null) {
            chatRoomsForOpponentId = new HashMap<Long, ChatRoom>();
        }
    }

    private ChatRoom getRoomForOpponentId(long opponentId) {
        // A room is created and inserted on first lookup, so later calls for the same opponent
        // return that same instance.
        ChatRoom chatRoom = chatRoomsForOpponentId.get(opponentId);
        if(chatRoom == null) {
            chatRoom = new ChatRoom(opponentId);
            chatRoomsForOpponentId.put(opponentId, chatRoom);
        }
        return chatRoom;
    }

    public ChatRoom getRoomForOpponentAndGameId(long opponentId, String gameId) {
        ChatRoom chatRoom = getRoomForOpponentId(opponentId);
        // A null or empty game id leaves the room's existing game id unchanged.
        if (gameId != null && gameId.length() != 0) {
            chatRoom.setGameId(gameId);

        }
        return chatRoom;
    }

    public ChatRoom getRoomForGameSummary(DiceGameSummary gameSummary) {
        return getRoomForOpponentAndGameId(gameSummary.getOpponentUserId(), gameSummary.getGameId());
    }

    private void save() {
        Application.getStorage().put(STORAGE_KEY,chatRoomsForOpponentId);
    }

    public void onEventMainThread(ChatChangeEvent event) {
        // Saves after every chat change, so the stored map tracks in-memory rooms.
        save();
    }

}
