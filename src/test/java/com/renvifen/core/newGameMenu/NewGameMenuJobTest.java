/*
 * Drives the new game menu end to end under Robolectric, with a server session opened by
 * Online.start before each test and closed by Online.stop after it. Each test signs in with
 * Online.use, opens the menu through home's new game button and clicks one of the menu's buttons.
 * It then reads the Intent the app started, takes its "game.id" extra and checks the game
 * GameManager holds for that id. Started intents are taken from the application's queue in the
 * order the clicks started them, so each click that starts a screen is matched by one started()
 * call.
 */
package com.renvifen.core.newGameMenu;

import static com.renvifen.core.Online.await;
import static com.renvifen.core.Online.dialogAfter;
import static com.renvifen.core.Online.findEdit;
import static com.renvifen.core.Online.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.cydero.services.auth.Authentication;
import com.renvifen.core.Online;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.invite.InviteActivity;
import com.renvifen.core.invite.contacts.WBContact;
import com.renvifen.core.tournaments.Tournaments;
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
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NewGameMenuJobTest {
    /**
     * The Robolectric application; its shadow records every activity start, which started() reads
     * back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null at the start of each test, since JUnit makes a new test instance for every test method;
     * openMenu builds it once and reuses it for every later opening in the same test.
     */
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // JUnit runs stop() after every test, even a failing one, so the session opened here is
        // always closed.
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    /** Opens the menu from home's new game button, once home has loaded the tournaments. */
    private NewGameMenuActivity openMenu() throws InterruptedException {
        // Only the first opening builds home and waits for the daily tournament; later openings
        // just click the button on the home already built.
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            await(() -> Tournaments.getCurrentTournament(Enums.TournamentType.DAILY));
        }
        // Under Robolectric the click only queues the start request, so the menu activity is built
        // by hand from that queued intent and sees the same action and extras.
        home.findViewById(R.id.mainMenuNewGameButton).performClick();
        return Robolectric.buildActivity(NewGameMenuActivity.class, started("newGameMenu.VIEW")).setup().get();
    }

    /**
     * Waits for the next started intent and checks only the tail of its action, such as
     * "game.VIEW"; on a mismatch the failure message is the intent's own text.
     */
    private Intent started(String action) throws InterruptedException {
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertTrue(String.valueOf(next), next.getAction().endsWith(action));
        return next;
    }

    @Test
    public void theMenuStartsRandomSearchedAndTournamentGames() throws Exception {
        // The username of the account from this Online.guest() call is kept as the opponent to
        // search for below; Online.use then signs in with the result of a second Online.guest()
        // call.
        String cal = Online.guest().getString(Preferences.USERNAME);
        Online.use(Online.guest());

        // A random game's opponent is a bot, whose name ends in "(bot)".
        openMenu().findViewById(R.id.randomButton).performClick();
        String random = started("game.VIEW").getStringExtra("game.id");
        assertTrue(GameManager.getGame(random).getOpponentPlayer().getName().endsWith("(bot)"));

        // Search: an empty name and an unknown one are refused with their messages.
        NewGameMenuActivity menu = openMenu();
        // The username button exposes the search field; searching while it is still empty brings
        // up the invalid username dialog without asking to confirm.
        menu.findViewById(R.id.usernameButton).performClick();
        menu.findViewById(R.id.searchButton).performClick();
        // Each dialogAfter call is given the dialog seen last, so the assertion reads the dialog
        // this click brought up and not the earlier one.
        AlertDialog refused = dialogAfter(null);
        assertEquals(app.getString(R.string.error_invalid_username), message(refused));
        ((EditText) menu.findViewById(R.id.usernameSearch)).setText("Nobody");
        menu.findViewById(R.id.searchButton).performClick();
        AlertDialog confirm = dialogAfter(refused);
        assertEquals("Start a new game with Nobody?", message(confirm));
        // "Nobody" gets past the local check and is confirmed, and only then is it refused as not
        // found.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        refused = dialogAfter(confirm);
        assertEquals(app.getString(R.string.error_username_not_found), message(refused));
        ((EditText) menu.findViewById(R.id.usernameSearch)).setText(cal);
        menu.findViewById(R.id.searchButton).performClick();
        // With the saved account name the confirmation leads straight to a game against that
        // account.
        dialogAfter(refused).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String searched = started("game.VIEW").getStringExtra("game.id");
        assertEquals(cal, GameManager.getGame(searched).getOpponentPlayer().getName());

        // The daily tournament's first entry is free and opens a tournament game.
        int bonusRolls = await(() -> InventoryManager.getLineItem(CommodityKey.BonusRolls)).getQuantity();
        // The first entry is free, so no fee dialog appears and the click starts a tournament game
        // directly.
        openMenu().findViewById(R.id.tournamentButton).performClick();
        Intent tournament = started("game.VIEW");
        assertTrue(GameManager.getGame(tournament.getStringExtra("game.id")).isTournament());
        // Once the entry shows, the next one costs the fee, after the player confirms it.
        await(() -> !Tournaments.getCurrentTournament(Enums.TournamentType.DAILY).hasFreeEntry());
        // Now the click brings up a fee dialog instead of starting a game; the game starts only
        // after the positive button.
        openMenu().findViewById(R.id.tournamentButton).performClick();
        AlertDialog fee = dialogAfter(null);
        assertTrue(message(fee), message(fee).contains("Entry costs 2"));
        fee.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(GameManager.getGame(started("game.VIEW").getStringExtra("game.id")).isTournament());
        // The balance is refreshed before it is checked; with 5 rolls before, the wait ends at 3.
        InventoryManager.forceUpdate();
        await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == bonusRolls - 2);
    }

    @Test
    public void facebookFriendsWhoPlayAreReadyToPlayAndTappingOneStartsAGame() throws Exception {
        // A friend signed up with Facebook on another device.
        Authentication.Credentials friend = new Authentication.Credentials();
        // The friend's account is created with these credentials through UserController, apart
        // from the guest who uses the menu.
        friend.setProvider(Authentication.Provider.Facebook);
        friend.setUserId("90001");
        friend.setToken("localfb.app.90001.token");
        // Only onSuccess fills this reference; a cancel or failure leaves it empty, so the wait
        // below never gets a user id.
        AtomicReference<LoginResponse> created = new AtomicReference<>();
        UserController.createUserWithAutogeneratedName(friend, new UserController.LoginListener() {
            @Override public void onSuccess(LoginResponse response) { created.set(response); }
            @Override public void onCancel() { }
            @Override public void onFailure(int code, String message) { }
        });
        long friendId = await(created::get).getUserId();
        // The preferences are reset after the friend's account is made and before the guest signs
        // in, so the menu runs for the guest.
        Preferences.resetPreferences(false, false);
        Online.use(Online.guest());

        openMenu().findViewById(R.id.facebookButton).performClick();
        Intent intent = started("invite.VIEW");
        // The invite screen is built from the intent the Facebook button started, so it gets that
        // intent's extras.
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        // The Facebook tab: connecting (and naming the guest account) lists the friend as ready to play.
        ((ViewPager) invite.findViewById(R.id.pager)).setCurrentItem(0);
        invite.findViewById(R.id.connectToFacebook).performClick();
        // Connecting first asks the guest to name the account; the dialog's edit field gets "Moe"
        // before it is confirmed.
        AlertDialog name = dialogAfter(null);
        findEdit(name).setText("Moe");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView contacts = invite.findViewById(R.id.contactList);
        // Every poll rescans the adapter and returns the first row that is a WBContact with the
        // friend's id; rows of other types are skipped, and null keeps await waiting until the
        // friend is listed.
        int position = await(() -> {
            for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
                Object item = contacts.getAdapter().getItem(i);
                if (item instanceof WBContact && ((WBContact) item).getRenviFenId() == friendId) return i;
            }
            return null;
        });
        shadowOf(contacts).performItemClick(position);
        String game = started("game.VIEW").getStringExtra("game.id");
        // The game started by the tap is against the friend's account id.
        assertEquals(friendId, GameManager.getGame(game).getOpponentId());
    }
}
