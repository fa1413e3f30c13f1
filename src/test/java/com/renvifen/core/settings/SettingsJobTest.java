/*
 * Robolectric tests of the settings screen driven as a player would drive it, plus helpers that
 * SettingsControllerTest also uses. signUp creates an account through UserController, and open
 * launches the settings activity and waits for its name summary. click finds a preference's row in
 * the list and performs its item click, and enter clicks, types into the EditTextPreference dialog
 * and confirms. The first test edits name and email, switches off two sound settings and picks a
 * picture through two Facebook album pages. The second blocks a chat opponent and unblocks them
 * from the blocked-users list.
 */
package com.renvifen.core.settings;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.chat.ChatActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.settings.facebook.FacebookAlbumsActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    /** Signs a player with an e-mail address up through the app. */
    static void signUp(String email) throws InterruptedException {
        // Holds the response, "cancelled", or the failure code and message, so any outcome ends
        // the wait below.
        AtomicReference<Object> result = new AtomicReference<>();
        UserController.createUser(email, "secret1", new UserController.LoginListener() {
            @Override public void onSuccess(LoginResponse response) { result.set(response); }
            @Override public void onCancel() { result.set("cancelled"); }
            @Override public void onFailure(int code, String message) { result.set(code + " " + message); }
        });
        // await returns the stored object, and the sign-up counts as done only if it is a
        // LoginResponse.
        assertTrue(String.valueOf(result), await(result::get) instanceof LoginResponse);
    }

    /** Opens settings.VIEW and waits for the user's data from the server. */
    static PreferenceFragment open(Activity[] host) throws InterruptedException {
        host[0] = Robolectric.buildActivity(SettingsActivity.class, new Intents.Builder("settings.VIEW").toIntent()).setup().get();
        // The preference fragment sits in the R.id.root container of the activity's framework
        // fragment manager.
        PreferenceFragment settings = (PreferenceFragment) host[0].getFragmentManager().findFragmentById(R.id.root);
        // A null summary keeps await polling, so this returns only once the Name preference has
        // been filled.
        await(() -> settings.findPreference("Name").getSummary());
        return settings;
    }

    /** Taps the preference's row in the settings list. */
    static void click(PreferenceFragment settings, String key) {
        // android.R.id.list is the ListView a PreferenceFragment lays its preferences out in.
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity, since the adapter's items are the Preference objects
            // themselves.
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                // A row view is built for position i and passed along, with i used as both
                // position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        // A key with no row in the list fails the test, naming the key.
        throw new AssertionError(key);
    }

    /** Types the value into the preference's dialog and presses OK. */
    static void enter(PreferenceFragment settings, String key, String value) {
        // The click opens the preference's dialog; only then do getEditText and getDialog refer to
        // the showing editor.
        click(settings, key);
        EditTextPreference preference = (EditTextPreference) settings.findPreference(key);
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void playerChangesNameAndEmailSwitchesSoundsAndPicksAFacebookPhoto() throws Exception {
        signUp("me@example.com");
        Activity[] host = new Activity[1];
        PreferenceFragment settings = open(host);
        assertEquals("me@example.com", settings.findPreference("Email").getSummary());

        enter(settings, "Name", "Zed");
        // contentEquals is used because getSummary returns a CharSequence, not necessarily a
        // String.
        await(() -> "Zed".contentEquals(settings.findPreference("Name").getSummary()));
        enter(settings, "Email", "zed@example.com");
        await(() -> "zed@example.com".contentEquals(settings.findPreference("Email").getSummary()));
        // The new name is also stored in Preferences, not only shown as the summary.
        assertEquals("Zed", Preferences.getInstance().getName());

        // One click on each sound row is expected to leave that setting off.
        click(settings, "soundsPref");
        click(settings, "notificationSoundsPref");
        assertFalse(SettingsController.areGameplaySoundsEnabled());
        assertFalse(SettingsController.areNotificationSoundsEnabled());

        // The picture comes from a Facebook album: connecting first, then the album picker.
        click(settings, "picture");
        // Tapping the picture row starts an activity for result; await returns the first one
        // recorded.
        ShadowActivity.IntentForResult picker = await(() -> shadowOf(host[0]).getNextStartedActivityForResult());
        assertEquals(FacebookAlbumsActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The album activity is built by hand from the captured intent.
        FragmentActivity albums = Robolectric.buildActivity(FacebookAlbumsActivity.class, picker.intent).create().start().resume().get();
        Fragment shown = null;
        // Each pass waits for a fragment in R.id.root that differs from the last one handled and
        // already lists items, then clicks its first item.
        for (int page = 0; page < 2; page++) {  // the album, then its photo
            // Copied into a local that is never reassigned so the lambda below can read it.
            Fragment previous = shown;
            shown = await(() -> {
                Fragment grid = albums.getSupportFragmentManager().findFragmentById(R.id.root);
                return grid != previous && ((AdapterView<?>) grid.getView()).getCount() > 0 ? grid : null;
            });
            ((AdapterView<?>) shown.getView()).performItemClick(null, 0, 0);
        }
        await(albums::isFinishing);
        // The album activity's result code and intent are fed back to the settings activity as its
        // result.
        shadowOf(host[0]).receiveResult(picker.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        String picture = await(() -> Preferences.getInstance().getMediumUrl());
        assertTrue(picture, picture.startsWith("http://127.0.0.1:18080/pictures/"));
    }

    @Test
    public void playerBlockedFromChatIsListedInSettingsAndCanBeUnblocked() throws Exception {
        Online.guest();
        String game = Online.newGame(GameManager::createRandomGame);
        long opponent = GameManager.getGame(game).getOpponentId();
        String name = GameManager.getGame(game).getOpponentName();
        // The chat is opened with the player as recipient and the opponent as sender, so blocking
        // applies to the opponent.
        Activity chat = Robolectric.buildActivity(ChatActivity.class, new Intents.Builder("chat.VIEW").add("game.id", game)
                .add("com.renvifen.core.chat.Chat.extra_recipient_id", Preferences.getInstance().getUserId())
                .add("com.renvifen.core.chat.Chat.extra_sender_id", opponent).toIntent()).setup().get();
        shadowOf(chat).clickMenuItem(R.id.menu_block);
        Online.alert(chat.getString(R.string.fragment_chat_block_dialog_message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the block closes the chat, and the toast names the blocked opponent.
        await(chat::isFinishing);
        assertEquals(name + " is blocked", ShadowToast.getTextOfLatestToast());

        Activity[] host = new Activity[1];
        click(open(host), "blockedUsers");
        // The blockedUsers row starts an activity; it is built from the intent that row started.
        FragmentActivity blocked = Robolectric.buildActivity(BlockedUserActivity.class, shadowOf(host[0]).getNextStartedActivity()).setup().get();
        // The fragment's root view is the list of blocked names.
        ListView list = (ListView) blocked.getSupportFragmentManager().findFragmentById(R.id.root).getView();
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals(name, list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        // Tapping the row brings up an alert containing the name, and confirming it empties the
        // list.
        Online.alert(name).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getCount() == 0);
    }
}
