package com.renvifen.core.push;

import com.renvifen.core.Application;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.notification.NotificationController;
import com.renvifen.core.util.Preferences;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang3.StringEscapeUtils;

import timber.log.Timber;

public class PushController {

    private static final String TAG = PushController.class.getCanonicalName();
    /**
     * Shared by all instances; holds the GUIDs of the 50 most recent messages, oldest first.
     */
    private static ConcurrentLinkedQueue<UUID> recentMessageQueue = new ConcurrentLinkedQueue<UUID>();

    public static class PushEvent {
        public String senderId;
        public String recipientId;
        public String gameId;
        public PushType pushType;
        public Type type;

        public enum Type {
            CHAT_MESSAGE,
            NEW_TURN,
            ADMIN_MESSAGE,
            UNKNOWN
        }
    }

    public void onPush(final Message m) {
        if (m == null) {
            return;
        }

        UUID msgGuid = m.getGuid();
        // Messages without a GUID skip duplicate detection entirely.
        if (msgGuid != null) {
            if (recentMessageQueue.contains(msgGuid)) {
                Timber.w("Discarding message with duplicate Guid: %s", msgGuid.toString());
                return;
            } else {
                recentMessageQueue.add(msgGuid);
                // Adding the 51st GUID evicts the oldest, keeping a window of 50.
                if (recentMessageQueue.size() > 50) {
                    recentMessageQueue.remove();
                }
            }
        }

        // Check that this message is for the current user.
        if (m.getRecipientId() != Preferences.getInstance().getUserId()) {
            Timber.w("Discarding message not for me %s", m.getRecipientId());
            return;
        }

        if (m.getText() != null) {
            String s = m.getText().replaceAll("[\\\\/]+u([0-9]{4})", "\\\\u$1");
            m.setText(StringEscapeUtils.unescapeJava(s));
            Timber.d("Converted to: %s", s);
        }
        PushEvent.Type pushEventType;
        switch (m.getType()) {
            case MESSAGE_NEW:
                // A new chat message adds one unread to the room for this sender and game.
                Chat.getRoomForOpponentAndGameId(m.getSenderId(), m.getGameId()).incrementUnreadCount(1);
                pushEventType = PushEvent.Type.CHAT_MESSAGE;
                break;
            case TURN:
            case NUDGE:
            case INVITE:
            case FORFEIT:
            case TOURNAMENT_INVITE:
                // Game-related pushes refresh that game before the event is posted.
                GameManager.updateGame(m.getGameId());
                pushEventType = PushEvent.Type.NEW_TURN;
                break;
            case ADMIN_TEST:
            case ADMIN_BROADCAST:
            case ADMIN_MAINTENANCE:
                pushEventType = PushEvent.Type.ADMIN_MESSAGE;
                break;
            default:
                pushEventType = PushEvent.Type.UNKNOWN;
                break;
        }

        PushEvent pushEvent = new PushEvent();
        pushEvent.gameId = m.getGameId();
        pushEvent.pushType = m.getType();
        pushEvent.type = pushEventType;
        // Ids are sent as strings on the event, e.g. 42 becomes "42".
        pushEvent.recipientId = "" + m.getRecipientId();
        pushEvent.senderId = "" + m.getSenderId();

        // Subscribers get the event before the notification is built.
        Application.getInstance().getEventBus().post(pushEvent);

        // post the notification on a new thread
        Thread t = new Thread() {
            @Override
            public void run() {
                new NotificationController().notifyForPush(m);
            }
        };
        t.start();
    }

    public static void start() {
        PushProvider.start();
    }
}
