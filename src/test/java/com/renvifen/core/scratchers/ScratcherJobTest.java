/*
 * Robolectric tests of the scratch-card flow, with Online.start before and Online.stop after each
 * test. The first test forfeits one game to earn a card. It opens the home screen until the
 * inventory counts that card. It then forfeits a second game through the game screen's menu and
 * confirm button. It scratches the offered card until the bonus-roll count reaches 7 and the win
 * texts show. The second test checks that a guest with no card gets false back from
 * Scratchers.getAndShow.
 */
package com.renvifen.core.scratchers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.scratchers.views.ScratcherView;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ScratcherJobTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    /** Drags a finger over the whole cover, row by row. */
    private static void scratchAll(ScratcherView cover) {
        // One timestamp serves as both down time and event time for every event, so the down, the
        // moves and the up form a single gesture.
        long t = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Rows are 10 pixels apart, and the <= keeps a row on the bottom edge when the height is a
        // multiple of 10. For example, a height of 95 sweeps rows 0 to 90, ten rows in all, while
        // a height of 100 adds row 100.
        for (int y = 0; y <= cover.getHeight(); y += 10) {
            // Each row is a move to the left edge and then one to the right, so the stroke spans
            // the full width before dropping to the next row.
            cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, cover.getWidth(), y, 0));
        }
        // The up event at the bottom-right corner ends the gesture where the last sweep finished.
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cover.getWidth(), cover.getHeight(), 0));
    }

    @Test
    public void aScratchCardEarnedInAGameIsOfferedWhenTheNextEndsAndItsPrizeCredited() throws Exception {
        Online.guest();
        // A first game, resigned: every finished game earns a card, which the game list's inventory shows.
        DiceGame first = GameManager.getGame(Online.newGame(GameManager::createRandomGame));
        // Holds whichever callback fires: the game id on success, the string "conflict", or the
        // FailureReason, so the assertion shows which outcome occurred.
        AtomicReference<Object> resigned = new AtomicReference<>();
        GameManager.forfeit(first, first.getDevicePlayer().getStateVersion(), new TurnPostListener() {
            @Override public void onTurnPosted(String gameId, List<AchievementWithProgressDto> achievements) { resigned.set(gameId); }
            @Override public void onConflict(String gameId) { resigned.set("conflict"); }
            @Override public void onFailure(FailureReason reason) { resigned.set(reason); }
        });
        // await hands back the stored value, and only onTurnPosted stores the game id.
        assertEquals(first.getGameId(), Online.await(resigned::get));
        // The home activity is built before the wait, and the wait then polls until exactly one
        // unknown scratcher is counted.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Online.await(() -> InventoryManager.getQuantity(CommodityKey.UnknownScratcher) == 1);

        // The next game ends (forfeited from its menu), and the card is offered.
        String second = Online.newGame(GameManager::createRandomGame);
        // The second game is opened through a game.VIEW intent that carries its id.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, new Intents.Builder("game.VIEW").add("game.id", second).toIntent()).setup().get();
        // The forfeit menu item is clicked only once the game has loaded.
        Online.await(() -> GameManager.getGame(second) != null);
        shadowOf(game).clickMenuItem(R.id.menu_forfeit);
        Online.dialogAfter(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls until the dialog fragment tagged ScratcherDialog.TAG is attached, then returns it.
        ScratcherDialog offered = Online.await(() -> (ScratcherDialog) game.getFragmentManager().findFragmentByTag(ScratcherDialog.TAG));
        View root = offered.getDialog().getWindow().getDecorView();
        ScratcherView cover = Online.find(root, ScratcherView.class);
        // Scratching needs the card enabled and the cover laid out with a non-zero width; with
        // width 0 every move in scratchAll would land on x = 0.
        Online.await(() -> root.findViewById(R.id.scratcher).isEnabled() && cover.getWidth() > 0);

        // Scratched off, the card buys its prize from the server: this kind of card wins 2 rolls.
        scratchAll(cover);
        // A count of 7 after a 2-roll prize means the guest held 5 before the card was scratched.
        Online.await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 7);
        View win = root.findViewById(R.id.winMomentGroup);
        assertEquals("Congratulations!", ((TextView) win.findViewById(R.id.text1)).getText().toString());
        assertEquals("You won 2 Bonus Rolls!", ((TextView) win.findViewById(R.id.text2)).getText().toString());
        // The card from the second game is left.
        assertEquals("1", ((TextView) root.findViewById(R.id.scratcherCount)).getText().toString());
    }

    @Test
    public void withNoCardTheEndOfAGameIsToldNoneWasShown() throws Exception {
        Online.guest();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A new player has no card: the game goes on to its ad once it hears none was shown.
        AtomicReference<Boolean> gone = new AtomicReference<>();
        // The callback's result is read straight after the call with no await, so the test expects
        // getAndShow to report false before it returns; if the callback fired later, gone would
        // still be null.
        Scratchers.getAndShow(home, home.getPurchasingManager(), "PVP", false, gone::set);
        assertEquals(Boolean.FALSE, gone.get());
    }
}
