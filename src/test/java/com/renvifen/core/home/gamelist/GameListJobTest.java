/*
 * Drives the phone and tablet home game list through the Online helpers, which are started before
 * each test and stopped after it, and which switch the signed-in guest with use. Games are made
 * through GameManager. The list is read through its adapter with outline, and rows are acted on by
 * clicks and synthetic drags. await polls until the shown state matches. The tests cover grouping
 * by turn, nudges, rematch, swipe-to-delete and pull-to-refresh; the tablet header not re-laying
 * out without end; the limit of ten finished games; and the replacement of a swiped-away
 * suggestion.
 */
package com.renvifen.core.home.gamelist;

import static com.renvifen.core.Online.await;
import static com.renvifen.core.Online.dialogAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.renvifen.core.Application;
import com.renvifen.core.Online;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.home.HomeTabletActivity;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GameListJobTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    /** The list as shown: each group's title followed by the ids of its games. */
    private static List<String> outline(ListView list) {
        List<String> rows = new ArrayList<>();
        // Items that are neither a group title nor a game summary, such as suggestions, are
        // skipped, so comparisons ignore them.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GameListAdapterFactory.TurnState) rows.add(((GameListAdapterFactory.TurnState) item).getTitle());
            if (item instanceof DiceGameSummary) rows.add(((DiceGameSummary) item).getGameId());
        }
        return rows;
    }

    /**
     * Sends a down event, four evenly spaced moves and an up event, 10 ms apart, with the up at 50
     * ms. For example, from x 0 to x 100 the moves land at 25, 50, 75 and 100.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Resigns a game through GameManager, as the game screen's forfeit does. */
    private static String resign(String gameId) throws InterruptedException {
        // The listener may be called later, so its outcome is kept in an AtomicReference that
        // await polls. A conflict or failure stores something other than the id, which makes the
        // equality check fail.
        AtomicReference<Object> resigned = new AtomicReference<>();
        DiceGame game = GameManager.getGame(gameId);
        // The forfeit is sent with the device player's current state version.
        GameManager.forfeit(game, game.getDevicePlayer().getStateVersion(), new TurnPostListener() {
            @Override public void onTurnPosted(String id, List<AchievementWithProgressDto> achievements) { resigned.set(id); }
            @Override public void onConflict(String id) { resigned.set("conflict"); }
            @Override public void onFailure(FailureReason reason) { resigned.set(reason); }
        });
        assertEquals(gameId, await(resigned::get));
        return gameId;
    }

    @Test
    public void gamesAreGroupedByTurnAndTheRowsNudgeRematchDeleteAndRefresh() throws Exception {
        Bundle bea = Online.guest();
        Bundle me = Online.guest();
        // This guest's numeric id becomes the opponent for the other guest's challenge.
        long meId = Long.parseLong(me.getString(Preferences.USER_ID));
        // Bea challenges me, so it is her turn; I start a random game and resign another.
        Online.use(bea);
        String theirs = Online.newGame(l -> GameManager.createGame(meId, null, l));
        Online.use(me);
        String mine = Online.newGame(GameManager::createRandomGame);
        String over = resign(Online.newGame(GameManager::createRandomGame));
        Online.use(me);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = home.findViewById(R.id.gameList);
        // The expected order: each group's title followed by its games, with your turn first and
        // finished games last.
        List<String> grouped = Arrays.asList("Your turn", mine, "Their turn", theirs, "Finished games", over);
        await(() -> outline(list).equals(grouped));

        // Nudging Bea: the server takes the first nudge and refuses a second one within the hour.
        Online.row(list, theirs).findViewById(R.id.gamelistButton).performClick();
        await(() -> "Nudge sent".equals(ShadowToast.getTextOfLatestToast()));
        Online.row(list, theirs).findViewById(R.id.gamelistButton).performClick();
        await(() -> "You nudged less than an hour ago".equals(ShadowToast.getTextOfLatestToast()));

        // A rematch of the finished game opens a new game against the same opponent.
        long opponent = GameManager.getSummary(over).getOpponentUserId();
        Online.row(list, over).findViewById(R.id.gamelistButton).performClick();
        // await keeps polling while no activity has been started, and returns the first intent it
        // finds.
        Intent game = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        String rematch = game.getStringExtra("game.id");
        assertTrue(game.getAction().endsWith("game.VIEW") && !rematch.equals(over));
        assertEquals(opponent, GameManager.getGame(rematch).getOpponentId());
        // The rematch is listed in the your-turn group above the older game.
        await(() -> outline(list).equals(Arrays.asList("Your turn", rematch, mine, "Their turn", theirs, "Finished games", over)));

        // Swiping the finished game away (from its text, past the middle) and confirming deletes it.
        View finished = Online.row(list, over);
        // getTop is relative to the list, so the drag's coordinates are in the list's own space,
        // through the row's vertical middle.
        float y = finished.getTop() + finished.getHeight() / 2f;
        drag(list, finished.findViewById(R.id.gameInfoContainer).getLeft() + 5, y, list.getWidth() - 1, y);
        AlertDialog confirm = dialogAfter(null);
        assertEquals(home.getString(R.string.fragment_gamelist_prompt_delete_message), Online.message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !outline(list).contains(over));

        // Bea challenges me again on her device; pulling the list down brings her game in.
        Online.use(bea);
        String again = Online.newGame(l -> GameManager.createGame(meId, null, l));
        // Both games must be known on the challenger's side before switching back, or the refresh
        // could miss the new one.
        await(() -> GameManager.getSummary(again) != null && GameManager.getGame(theirs) != null);
        Online.use(me);
        // A redraw may move the list after the scroll, so the scroll to the top is repeated until it holds.
        await(() -> {
            list.setSelection(0);
            return list.getFirstVisiblePosition() == 0 && !list.canScrollVertically(-1);
        });
        // The pull starts 5 px below the top of the refresh layout and drags down by half the
        // list's height.
        drag(home.findViewById(R.id.ptrLayout), 50, 5, 50, 5 + list.getHeight() / 2f);
        // The new challenge appears above the older one in their-turn. The finished group is gone
        // because its only game was deleted.
        await(() -> outline(list).equals(Arrays.asList("Your turn", rematch, mine, "Their turn", again, theirs)));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletTheListLaysOutOncePerTickOfTheSeasonCountdown() throws Exception {
        Online.use(Online.guest());
        // Only create and start run here, so the layout listener is in place before the first
        // resumed layout.
        ActivityController<HomeTabletActivity> home = Robolectric.buildActivity(HomeTabletActivity.class).create().start();
        // A list that re-attached its header on each layout would start a new countdown each time,
        // whose first tick asks for the next layout, without end.
        int[] layouts = {0};
        home.get().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                () -> assertTrue("the list lays out without end", ++layouts[0] < 100));
        home.resume().visible();
        // Waits until the current season has loaded, so its countdown is running during the idle.
        await(BiggestWinner::getCurrentSeason);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(home.get().findViewById(R.id.mainMenuNewGameButton).isShown());
    }

    @Test
    public void onlyTheTenLatestFinishedGamesAreKeptAndTheOlderOneIsDeletedOnTheServer() throws Exception {
        Bundle me = Online.guest();
        List<String> finished = new ArrayList<>();
        // Eleven games are resigned in turn, so finished.get(0) is the oldest.
        for (int i = 0; i < 11; i++) {
            finished.add(resign(Online.newGame(GameManager::createRandomGame)));
        }
        Online.use(me);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ListView list = home.get().findViewById(R.id.gameList);
        // subList(1, 11) holds the ten newest games; reversed, they are newest first, which is the
        // order the finished group should show under its title.
        List<String> newestFirst = new ArrayList<>(finished.subList(1, 11));
        Collections.reverse(newestFirst);
        newestFirst.add(0, "Finished games");
        await(() -> {
            List<String> rows = outline(list);
            return rows.contains("Finished games") && rows.subList(rows.indexOf("Finished games"), rows.size()).equals(newestFirst);
        });
        home.pause().stop().destroy();
        Online.use(me);
        GameManager.updateSummaries();
        // Once the refreshed summaries include the second-oldest game, the oldest must be absent,
        // meaning the server no longer returns it.
        await(() -> GameManager.getSummary(finished.get(1)));
        assertNull(GameManager.getSummary(finished.get(0)));
    }

    @Test
    public void aSwipedAwaySuggestionGivesItsRowToTheNextOne() throws Exception {
        Online.use(Online.guest());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ListView list = home.get().findViewById(R.id.gameList);
        // The suggestions fetched when the list first shows follow its games when it shows again.
        await(() -> !Application.getStorage().getAll(SuggestedUser.class).isEmpty());
        home.pause().resume();
        // Returns the adapter position of the first suggestion; await keeps polling while there is
        // none.
        int slot = await(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof SuggestedUser) return i;
            }
            return null;
        });
        Object swiped = list.getAdapter().getItem(slot);
        // Child views are indexed from the first visible position, so the adapter position is
        // shifted by it.
        View row = await(() -> list.getChildAt(slot - list.getFirstVisiblePosition()));
        drag(list, 5, row.getTop() + row.getHeight() / 2f, list.getWidth() - 1, row.getTop() + row.getHeight() / 2f);
        // The next suggestion takes its place, in a row that is back in place and shown.
        await(() -> list.getAdapter().getItem(slot) != swiped);
        View next = await(() -> list.getChildAt(slot - list.getFirstVisiblePosition()));
        // The reused row must end with no offset and full opacity, or the next suggestion would be
        // hidden or shifted.
        await(() -> next.getTranslationX() == 0 && next.getAlpha() == 1);
    }
}
