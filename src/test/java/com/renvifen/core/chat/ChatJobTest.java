/*
 * End-to-end check of game chat between two guest accounts sharing one device, switched with
 * Online.use. openChat signs in, refreshes the game summaries, opens the game, taps its chat menu
 * item and builds ChatActivity from the started intent. transcript reads the chat list's adapter,
 * skipping delimiter entries and labelling each message by whether the signed-in user sent it.
 * Refreshes listens on the app's event bus so the test can wait for a game list refresh to
 * complete.
 */
package com.renvifen.core.chat;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.chat.model.ChatMessage;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
    /**
     * Its shadow records the activities started anywhere in the app, which openChat reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    /** Signs in as the account, lets the game list learn of unread messages, and opens the game's chat. */
    private ChatActivity openChat(Bundle account, String gameId) throws InterruptedException {
        Online.use(account);
        // await polls until getGame returns the refreshed game, then returns it.
        GameManager.updateSummaries();
        await(() -> GameManager.getGame(gameId));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup().get();
        // clickMenuItem reports whether the item was handled, so the click is retried until the
        // menu can take it.
        await(() -> shadowOf(game).clickMenuItem(R.id.menu_chat));
        Intent chat = await(() -> shadowOf(app).getNextStartedActivity());
        return Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
    }

    /** The chat as listed: who sent each message and its text. */
    private static List<String> transcript(ChatActivity chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.chatMessageList)).getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ChatMessage message = (ChatMessage) adapter.getItem(i);
            if (!message.isDelimiter()) {
                // The same message reads as "me:" on the sender's account and "them:" on the
                // other, which the assertions rely on.
                lines.add((message.getFromPlayerId() == Preferences.getInstance().getUserId() ? "me: " : "them: ") + message.getText());
            }
        }
        return lines;
    }

    private static void send(ChatActivity chat, String text) {
        // The field shares its id with the text of the listed messages.
        Online.find(chat.getWindow().getDecorView(), EditText.class).setText(text);
        chat.findViewById(R.id.chatSendButton).performClick();
    }

    /** Tells when the game list has been refreshed from the server. */
    public static class Refreshes {
        /**
         * Volatile so the test thread's polling sees the flag set by the event callback.
         */
        volatile boolean seen;

        /**
         * The event bus delivers each GameListUpdatedEvent to this public onEvent method.
         */
        public void onEvent(GameListUpdatedEvent event) {
            seen = true;
        }
    }

    @Test
    public void messagesAreSentAndReceivedThroughTheServer() throws Exception {
        Bundle bea = Online.guest();
        Bundle me = Online.guest();
        // Bea's numeric id, read from her stored account, both creates the game and looks up the
        // chat room.
        long beaId = Long.parseLong(bea.getString(Preferences.USER_ID));
        Online.use(me);
        String gameId = Online.newGame(l -> GameManager.createGame(beaId, null, l));

        ChatActivity mine = openChat(me, gameId);
        send(mine, "Good luck, Bea!");
        // The whole list is compared, so the wait continues while any message is missing or extra.
        await(() -> transcript(mine).equals(Arrays.asList("me: Good luck, Bea!")));

        ChatActivity hers = openChat(bea, gameId);
        await(() -> transcript(hers).equals(Arrays.asList("them: Good luck, Bea!")));
        send(hers, "Thanks, you too");
        await(() -> transcript(hers).equals(Arrays.asList("them: Good luck, Bea!", "me: Thanks, you too")));

        // Back on this device her reply's push makes the open chat fetch the conversation.
        Online.use(me);
        // Raising the room's unread count is what the open chat reacts to by fetching.
        Chat.getRoomForOpponentAndGameId(beaId, gameId).incrementUnreadCount(1);
        await(() -> transcript(mine).equals(Arrays.asList("me: Good luck, Bea!", "them: Thanks, you too")));
        // Read there, her reply no longer counts as unread when the game list is refreshed.
        Refreshes refreshes = new Refreshes();
        // Registered before the refresh starts so its completion event cannot be missed.
        com.renvifen.core.Application.getEventBus().register(refreshes);
        GameManager.updateSummaries();
        await(() -> refreshes.seen);
        com.renvifen.core.Application.getEventBus().unregister(refreshes);
        // The reply already read in the open chat is not counted again after the refresh.
        assertEquals(0, Chat.getRoomForOpponentAndGameId(beaId, gameId).getUnreadCount());

        // A freshly opened chat loads the whole conversation from the server again.
        ChatActivity again = openChat(me, gameId);
        await(() -> transcript(again).equals(Arrays.asList("me: Good luck, Bea!", "them: Thanks, you too")));
    }
}
