/*
 * Follows one daily tournament from the home screen through its game to its results. A game
 * against another player first makes them a buddy. The test opens the tournament list and its info
 * screen, enters free, and plays all 13 turns, each time scoring the best open category. It then
 * checks the post-game score, both leaderboard pages and the buddy invite, the list's score and
 * the history row. Finally the server ends the tournament and the 20-roll prize is checked. follow
 * moves between screens by consuming each started intent, and text, page, rows and filled read
 * what is shown.
 */
package com.renvifen.core.tournaments;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Online;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.tournaments.activities.PostTournamentActivity;
import com.renvifen.core.tournaments.activities.TournamentInfoActivity;
import com.renvifen.core.tournaments.activities.TournamentLeaderboardsActivity;
import com.renvifen.core.tournaments.activities.TournamentsTabbedActivity;
import com.renvifen.yahtzee.R;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TournamentsJobTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    /**
     * The first id is looked up in the activity and each later one inside the view before it. A
     * missing view throws, so callers await its text.
     */
    static String text(Activity activity, int... ids) {
        View view = activity.findViewById(ids[0]);
        for (int i = 1; i < ids.length; i++) {
            view = view.findViewById(ids[i]);
        }
        return ((TextView) view).getText().toString();
    }

    /**
     * This helper consumes the next started intent, asserts it targets the given class, and builds
     * and sets up that activity from the same intent. The intent is therefore gone from the queue
     * after the call.
     */
    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    @Test
    public void aTournamentIsEnteredPlayedAndRanked() throws Exception {
        Online.guest();
        // A game with a stand-in player makes them a buddy, one who has not entered the tournament.
        String created = Online.newGame(GameManager::createRandomGame);
        String buddy = GameManager.getGame(created).getOpponentPlayer().getDisplayName();

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mainMenuTournamentsButton).performClick();
        Activity tabs = follow(home, TournamentsTabbedActivity.class);
        await(() -> text(tabs, R.id.regular, com.cydero.fontain.R.id.title).equals("Daily Tournament"));
        assertEquals("Premium Tournament", text(tabs, R.id.premium, com.cydero.fontain.R.id.title));
        assertEquals("Not entered", text(tabs, R.id.regular, R.id.myScore));
        tabs.findViewById(R.id.regular).findViewById(R.id.moreInfo).performClick();
        Activity info = follow(tabs, TournamentInfoActivity.class);
        assertEquals("Top 3", text(info, R.id.row2column2));

        // The daily tournament's first entry is free; its game is played to the end on the board.
        info.findViewById(R.id.enterButton).performClick();
        // The enter button starts the game only after the server answers, so the test peeks until
        // an intent exists before follow consumes it.
        await(() -> shadowOf(info).peekNextStartedActivity() != null);
        GameActivity game = follow(info, GameActivity.class);
        String gameId = game.getIntent().getStringExtra("game.id");
        ViewGroup board = (ViewGroup) game.findViewById(R.id.scoreboard);
        // Thirteen turns fill the board. Each turn waits until the previous turn's category is
        // recorded (filled equals the turn index) and the roll button is usable again.
        for (int turn = 0; turn < 13; turn++) {
            final int filled = turn;
            await(() -> filled(gameId) == filled && game.findViewById(R.id.rollButton).isShown() && game.findViewById(R.id.rollButton).isEnabled());
            game.findViewById(R.id.rollButton).performClick();
            // Idling the main looper for two seconds runs the delayed work the roll posts, so the
            // board shows the new dice's scores before they are read.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            int best = -1;
            int bestScore = -1;
            for (DiceGame.ScoreTypes type : DiceGame.ScoreTypes.values()) {
                // The scoreboard child at a category's id holds that category's row, and its
                // second child shows the score the current dice would give.
                int score = Integer.parseInt(((TextView) ((ViewGroup) board.getChildAt(type.getId())).getChildAt(1)).getText().toString());
                // Only categories the player has not yet scored (negative in the state) are
                // picked. Because bestScore starts at -1, any shown score of 0 or more can win, so
                // best is set whenever a category is open.
                if (GameManager.getGame(gameId).getDevicePlayer().getState().getScore(type) < 0 && score > bestScore) {
                    best = type.getId();
                    bestScore = score;
                }
            }
            board.getChildAt(best).performClick();
            game.findViewById(R.id.playButton).performClick();
        }
        // After the last turn the game starts the post-tournament screen; its score is read from
        // the game before the intent is followed.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);
        String score = String.valueOf(GameManager.getGame(gameId).getDevicePlayer().getScore());
        Activity post = follow(game, PostTournamentActivity.class);
        await(() -> text(post, R.id.yourScore).equals(score));
        assertEquals("Your score qualifies for the grand prize!", text(post, R.id.qualifiedFor));

        // Its leaderboard ranks the player first; the buddies board offers to invite the buddy.
        post.findViewById(R.id.leaderboards).performClick();
        Activity boards = follow(post, TournamentLeaderboardsActivity.class);
        String me = com.renvifen.core.util.Preferences.getInstance().getName();
        // The buddies page is filled after loading, so the test waits for the buddy's invite row.
        // Page 0 holds only the player's row, page 1 the player and the buddy.
        await(() -> rows(boards, 1).contains(buddy + " Invite"));
        assertEquals("[1 " + me + " " + score + "]", rows(boards, 0).toString());
        assertEquals("[1 " + me + " " + score + ", " + buddy + " Invite]", rows(boards, 1).toString());
        // Invite all on page 1 sends the invite; the buddy's row then shows no Invite text.
        page(boards, 1).findViewById(R.id.inviteAll).performClick();
        await(() -> rows(boards, 1).toString().equals("[1 " + me + " " + score + ", " + buddy + "]"));
        // Once invited, the buddy is no longer offered.
        post.findViewById(R.id.leaderboards).performClick();
        Activity again = follow(post, TournamentLeaderboardsActivity.class);
        // Reopening the leaderboards from the post screen gives a one-row buddies page, the buddy
        // no longer being listed.
        await(() -> rows(again, 1).size() == 1);

        // The tournament list shows the new score; the history tab lists the tournament played.
        home.findViewById(R.id.mainMenuTournamentsButton).performClick();
        Activity list = follow(home, TournamentsTabbedActivity.class);
        await(() -> text(list, R.id.regular, R.id.myScore).equals("My score: " + score));
        ListView history = (ListView) list.findViewById(R.id.history);
        // The tournament played is the history's second child, read once the list has two
        // children.
        await(() -> history.getChildCount() == 2);
        assertEquals("Daily Tournament", ((TextView) history.getChildAt(1).findViewById(com.cydero.fontain.R.id.title)).getText().toString());

        // The tournament ends: it is ranked, and the grand prize (20 rolls) is credited and shown in the history.
        GameServer.endTournament("daily");
        home.findViewById(R.id.mainMenuTournamentsButton).performClick();
        ListView ended = (ListView) follow(home, TournamentsTabbedActivity.class).findViewById(R.id.history);
        await(() -> ended.getChildCount() == 2 && ((TextView) ended.getChildAt(1).findViewById(R.id.prizes)).getText().toString().startsWith("Prizes: 20"));
        InventoryManager.forceUpdate();
        // The earlier inventory count is not refreshed by itself, hence forceUpdate. The 5 rolls
        // held plus the 20-roll prize, with a free entry, make 25.
        await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 25);
    }

    static View page(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(index);
    }

    /** The rows shown on a page of a leaderboard: rank, name and score, or name and the invite button. */
    static List<String> rows(Activity activity, int index) {
        // Each row's rank, name, xp and challenge labels are read in that order, keeping only
        // visible non-empty ones joined by single spaces. A ranked row gives "1 name score"; an
        // unranked buddy gives "name Invite", or just the name once invited.
        ViewGroup listView = (ViewGroup) page(activity, index).findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int id : new int[]{R.id.rank, R.id.name, R.id.xp, R.id.challenge}) {
                TextView part = (TextView) row.findViewById(id);
                if (part.getVisibility() == View.VISIBLE && part.getText().length() > 0) {
                    text.append(text.length() > 0 ? " " : "").append(part.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    static int filled(String gameId) {
        DiceGame g = GameManager.getGame(gameId);
        int n = 0;
        // A board cell of 0 or more is a scored category, a negative one is open. A missing game
        // or state counts as nothing filled, so awaits can poll before the game exists.
        for (int s : g == null || g.getDevicePlayer().getState() == null ? new int[0] : g.getDevicePlayer().getState().getGameBoard()) {
            n += s >= 0 ? 1 : 0;
        }
        return n;
    }
}
