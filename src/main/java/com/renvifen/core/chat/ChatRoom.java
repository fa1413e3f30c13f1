package com.renvifen.core.chat;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.chat.datasource.MessagesDataSource;
import com.renvifen.jarcore.chat.model.ChatMessage;
import com.renvifen.yahtzee.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Java bean to store and manage the message list for a chat room
 *
 */

public class ChatRoom implements MessagesDataSource.ClearListener, MessagesDataSource.MessagesListener, Serializable {

    private long chatRoomId = 0;
    private long opponentId = 0;
    /**
     * The participants of this {@link ChatRoom} object, keyed by user id.
     */
    private HashMap<Long, User> participants;
    private final ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
    private int unreadCount;

    public ChatRoom() {
        super();
    }
    
    /**
     * Create a new chatroom with the designated opponent ID
     * @param otherParticipantId
     */
    public ChatRoom(long otherParticipantId){
        // The opponent id must go in first, because setParticipantIds takes index 0 as the only
        // opponent. The participantIds field initializer has already run, so the list exists here.
        participantIds.add(otherParticipantId);
        participantIds.add(Preferences.getInstance().getUserId());
        setParticipantIds(participantIds);
        setOpponentId(otherParticipantId);
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * @param gameId the gameId to set
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Get the name of this chat room - a "chatting with" phrase containing the other participant's display name.
     * @return
     */
    public String getChatRoomName() {

        String otherParticipantName = "";
        User otherParticipant = getOtherParticipant();
        // A null result means the other id mapped to a null User. Rebuilding the map runs User.get
        // again for every id before falling back to an empty name.
        if (otherParticipant == null) {
            setParticipantIds(participantIds);
            otherParticipant = getOtherParticipant();
        }
        if (otherParticipant != null) {
            otherParticipantName = otherParticipant.getDisplayName();
        }
        chatRoomName = Res.phrase(R.string.fragment_chat_chatting_with).put("name", otherParticipantName).format().toString();
        return chatRoomName;
    }

    /**
     * A shortcut method. Returns the first participant, a User object, other than
     * this user.
     *
     * @return a User object who is a participant in this ChatRoom
     */
    public User getOtherParticipant() {
        HashMap<Long, User> participants = getOtherParticipants();
        // HashMap iteration order is unspecified, so with more than one other participant, which
        // one is returned is arbitrary.
        return participants.get(participants.keySet().iterator().next());
    }

    /*
     * Returns all other participants as a HashMap
     */
    public HashMap<Long, User> getOtherParticipants() {
        // This works on a copy so that removing the current user's id leaves the participants map
        // unchanged.
        HashMap<Long, User> allParticipants = new HashMap<Long, User>(participants);
        Preferences prefs = Preferences.getInstance();
        allParticipants.remove(prefs.getUserId());
        return allParticipants;
    }

    public ArrayList<ChatMessage> getMessageList() {
        ArrayList<ChatMessage> temporary = new ArrayList<ChatMessage>();
        temporary.addAll(messageList);
        return temporary;
    }

    public long getOpponentId() {
        return opponentId;
    }

    public void setOpponentId(long opponentId) {
        this.opponentId = opponentId;
    }

    @Override
    public void onMessagesLoaded(List<ChatMessage> messages) {
        // When the list is empty, messages are bulk-added and sorted once. Otherwise each message
        // goes through insertMessage, which skips duplicates. The event is posted outside the
        // lock.
        synchronized (messageList) {
            if (messageList.isEmpty()) {
                messageList.addAll(messages);
                Collections.sort(messageList);
                notifyChanged(ChatChangeEvent.EventType.messageListUpdated);
                return;
            }
        }
        for (ChatMessage m : messages) {
            insertMessage(m);
        }
        notifyChanged(ChatChangeEvent.EventType.messageListUpdated);
    }

    @Override
    public void onFailure() {
        notifyChanged(ChatChangeEvent.EventType.messageCallFailed);
    }

    /**
     * Add the message m to the list and sort the list
     * The equality check in the if statement should keep duplicates out of the list
     * @param m
     */
    private void insertMessage(ChatMessage m) {
        synchronized (messageList) {
            // Duplicates are detected with ChatMessage.equals, and ordering uses ChatMessage's
            // natural ordering. The list is sorted again even when nothing was added.
            if (!messageList.contains(m)) {
                messageList.add(m);
            }
            Collections.sort(messageList);
        }
    }

    private void notifyChanged(ChatChangeEvent.EventType type) {
        ChatChangeEvent event = new ChatChangeEvent();
        event.type = type;
        // The event carries the opponent id so that listeners can tell which room changed.
        event.opponentId = getOpponentId();
        Application.getEventBus().post(event);
    }

    public ChatMessage getNewestMessage() {
        if (messageList.size() > 0) {
            // The list is kept sorted, so the last element is the newest. An empty list gives
            // null, which is then passed to after() and clear().
            return messageList.get(messageList.size() - 1);
        }
        return null;
    }

    public void getMessagesAndMarkRead() {

        setUnreadCount(0);

        MessagesDataSource source = new MessagesDataSource();
        // Only messages after the newest one held are requested, and unread state is cleared on
        // the same call.
        source.withGameId(gameId).withOpponents(opponents).withUserId(Preferences.getInstance().getUserId()).after(getNewestMessage()).withMessagesListener(this).withClearUnread().getMessages();
    }

    public void clearMessages() {
        MessagesDataSource dataSource = new MessagesDataSource();
        dataSource.withGameId(gameId).withUserId(Preferences.getInstance().getUserId()).withOpponents(opponents).withClearListener(this).clear(getNewestMessage()).clearMessages();
    }

    public void getEarlierMessages(){
        MessagesDataSource dataSource = new MessagesDataSource();
        // This requires at least one message to be loaded, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        dataSource.before(messageList.get(0)).withGameId(gameId).withMessagesListener(this).getMessages();
    }

    public void sendMessage(String message){
        MessagesDataSource dataSource = new MessagesDataSource();
        dataSource.withGameId(gameId).withOpponents(opponents).withMessage(message).withMessagesListener(this).sendMessage();
    }

    private ArrayList<Long> participantIds = new ArrayList<Long>();

    /**
     * Set the participant IDs to which the messages in this ChatRoom will be delivered.
     * Only the first ID is used as the opponent.
     * @param participantIds
     */
    public void setParticipantIds(ArrayList<Long> participantIds) {

        // The caller's list is stored by reference, not copied. Each id is looked up through
        // User.get, and a null User is stored as is.
        this.participantIds = participantIds;
        this.participants = new HashMap<Long, User>();
        for (long id : participantIds) {
            User user = User.get(id);
            this.participants.put(id, user);
        }

        // opponents always has exactly one element, the first id. An empty list makes get(0)
        // throw.
        opponents = new long[1];
        opponents[0] = participantIds.get(0);
    }

    long[] opponents;
    private String gameId;
    private String chatRoomName;

    @Override
    public void onClear() {
        synchronized (messageList) {
            messageList.clear();
        }
        notifyChanged(ChatChangeEvent.EventType.messageListUpdated);
    }

    public void markMessagesRead() {

        // When nothing is unread, this returns without a server call and without an event.
        if (unreadCount == 0) return;

        setUnreadCount(0);
        MessagesDataSource messageDataSource = new MessagesDataSource();
        messageDataSource.withGameId(gameId).withUserId(Preferences.getInstance().getUserId()).withOpponents(opponents).markMessagesRead();

        notifyChanged(ChatChangeEvent.EventType.messagesRead);
    }

    public void incrementUnreadCount(int count) {
        // The count is added without bounds, so a negative count lowers the total.
        setUnreadCount(getUnreadCount() + count);

        notifyChanged(ChatChangeEvent.EventType.unreadCountIncremented);
    }


}
