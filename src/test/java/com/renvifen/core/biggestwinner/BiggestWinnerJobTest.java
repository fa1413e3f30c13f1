/*
 * End-to-end check of the season feature. One guest account collects two wins from forfeited
 * games. The test then walks home, the season screen, the info dialogs, the leaderboards, a
 * finished game's end view and the season-end result dialog, asserting what each shows.
 * Online.start and Online.stop bracket the test, and Online.use sets which account the device acts
 * as, so the forfeits are posted before the device switches back to the first guest. Each screen
 * is reached by following the intent the previous one started, and anything that arrives
 * asynchronously is polled with await instead of asserted at once.
 */
package com.renvifen.core.biggestwinner;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.biggestwinner.activities.BiggestWinnerActivity;
import com.renvifen.core.biggestwinner.activities.BiggestWinnerLeaderboardActivity;
import com.renvifen.core.biggestwinner.fragments.BiggestWinnerResultsFragment;
import com.renvifen.core.biggestwinner.fragments.info.BiggestWinnerInfoTabbedFragment;
import com.renvifen.core.biggestwinner.fragments.intro.BiggestWinnerIntroFragment;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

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
import java.util.concurrent.atomic.AtomicReference;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BiggestWinnerJobTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    @Test
    public void aSeasonWinClimbsATierLeadsTheBoardsAndItsResultIsClaimed() throws Exception {
        Bundle me = Online.guest();
        String myName = me.getString(Preferences.USERNAME);
        // A second player challenges this one and resigns, twice: two wins for this player in the season.
        String opponent = Online.guest().getString(Preferences.USERNAME);
        // Holds the last game created so that game's end view can be opened later.
        String gameId = null;
        // Each pass creates a game with myName and forfeits it as the device player, giving the
        // two wins that the header and the boards assert.
        for (int win = 0; win < 2; win++) {
            gameId = Online.newGame(created -> GameManager.createGame(myName, Enums.StartContext.values()[0], created));
            // The reference is set by whichever callback fires, to "ok", "conflict" or the failure
            // reason, and the await below waits only until something is set, not for a particular
            // outcome.
            final AtomicReference<Object> result = new AtomicReference<>();
            DiceGame game = GameManager.getGame(gameId);
            // The forfeit is posted with the device player's current state version from the
            // freshly fetched game.
            GameManager.forfeit(game, game.getDevicePlayer().getStateVersion(), new TurnPostListener() {
                @Override public void onTurnPosted(String id, List<AchievementWithProgressDto> achievements) { result.set("ok"); }
                @Override public void onConflict(String id) { result.set("conflict"); }
                @Override public void onFailure(FailureReason reason) { result.set(reason); }
            });
            await(() -> result.get() != null);
        }
        // The calls the forfeits set off for the opponent are answered before the device changes player.
        await(Online::quiet);
        Online.use(me);

        // Built only after switching back to the first account, so home loads as that player.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> home.findViewById(R.id.mainMenuBiggestWinnerButton).isEnabled());
        home.findViewById(R.id.mainMenuBiggestWinnerButton).performClick();
        // follow consumes the intent home started and fails unless it targets
        // BiggestWinnerActivity.
        Activity season = follow(home, BiggestWinnerActivity.class);
        // The season's header: two wins, the first two tiers reached and their prizes, the next tier two wins away.
        await(() -> text(season, R.id.wins).equals("2"));
        // The header shows at its full height, the list's first row just below it.
        View header = season.findViewById(R.id.header);
        ListView levels = (ListView) season.findViewById(R.id.listView);
        // Waits until the header has been laid out and the list's first row starts exactly at the
        // header's height.
        await(() -> header.getHeight() > 0 && levels.getChildAt(0).getTop() == header.getHeight());
        assertEquals("2 wins to reach Gold", text(season, R.id.levelUpReq));
        // Trimmed because the view may pad the number; 3 is the sum of the two reached tiers'
        // prizes, 1 + 2.
        assertEquals("3", text(season, R.id.prizesEarned).trim());
        // Each rank prize line may carry trailing whitespace, and the two lines are joined by a
        // newline.
        assertTrue(text(season, R.id.rankPrizes).matches("Top 1: 10\\s+\\nTop 10%: 3\\s+"));
        // The first row's second child holds the tier badges: badge 1 must be enabled and badge 2
        // not.
        ViewGroup badges = (ViewGroup) ((ViewGroup) levels.getChildAt(0)).getChildAt(1);
        assertTrue(badges.getChildAt(1).isEnabled() && !badges.getChildAt(2).isEnabled());
        // The next level's row (below the header on this small screen).
        assertEquals("Unlocked at 4 wins", text(levels.getAdapter().getView(2, null, levels).findViewById(R.id.threshold)));

        // The info pages: the introduction, then four pages to the last one's done button.
        shadowOf(season).clickMenuItem(R.id.action_info);
        // Advances the main looper by a second so the dialog's pending transactions and animations
        // run before it is looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((DialogFragment) fragment(season, BiggestWinnerIntroFragment.TAG)).getDialog().findViewById(R.id.tellMore).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        DialogFragment pages = (DialogFragment) fragment(season, BiggestWinnerInfoTabbedFragment.TAG);
        ViewPager pager = (ViewPager) pages.getView().findViewById(R.id.pager);
        // Three right-arrow clicks move the pager from page 0 to page 3, checking the current item
        // before each click.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            page(pages, pager).findViewById(R.id.rightArrow).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The title view's id comes from another library's R class, not the app's.
        assertEquals("Beat the clock", text(page(pages, pager).findViewById(com.cydero.fontain.R.id.title)));
        page(pages, pager).findViewById(R.id.doneButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The done button dismisses the tabbed dialog, so the tag lookup finds nothing.
        assertNull(fragment(season, BiggestWinnerInfoTabbedFragment.TAG));

        // The leaderboards: the player leads everyone, and the buddies board holds the opponent.
        season.findViewById(R.id.leaderboardsButton).performClick();
        Activity boards = follow(season, BiggestWinnerLeaderboardActivity.class);
        // Page 1 is the buddies board; waiting for its two rows ensures both boards have loaded
        // before reading page 0.
        await(() -> rows(boards, 1).size() == 2);
        assertEquals("1 " + myName + " 2 wins", rows(boards, 0).get(0));
        assertEquals("[1 " + myName + " 2 wins, 2 " + opponent + " 0 wins]", rows(boards, 1).toString());

        // The finished game's end view shows the tier it unlocked.
        Activity ended = Robolectric.buildActivity(GameActivity.class, new Intents.Builder("game.VIEW").add("game.id", gameId).toIntent()).setup().get();
        await(() -> ended.findViewById(R.id.biggestWinnerContainer).isShown() && text(ended, R.id.biggestWinnerText).startsWith("You unlocked Silver"));

        // The season ends: its result is claimed, shown at home, and its prizes credited: both tiers' (1 + 2) and the top rank's (10).
        GameServer.endSeason();
        // The result dialog is then awaited on the home activity built earlier, which stays alive
        // in this test.
        BiggestWinner.update(true);
        await(() -> fragment(home, BiggestWinnerResultsFragment.TAG) != null);
        View results = ((DialogFragment) fragment(home, BiggestWinnerResultsFragment.TAG)).getDialog().findViewById(R.id.prizeText);
        // 13 is 1 + 2 from the tiers plus 10 from the top rank, the last line after the colon.
        assertTrue(((TextView) results).getText().toString().trim().endsWith(":\n13"));
        // Polls the inventory until the credited prizes are reflected in the bonus roll count.
        await(() -> InventoryManager.getQuantity(CommodityKey.BonusRolls) == 18);
    }

    /**
     * Any view that is not a TextView fails here with a ClassCastException.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /**
     * Searches one level deep: a top-level fragment with a matching tag is returned, otherwise a
     * match from its child fragment manager. Null entries are skipped, the first match wins, and
     * null means no match.
     */
    static Fragment fragment(Activity activity, String tag) {
        FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
        for (Fragment f : fragments.getFragments()) {
            Fragment child = f == null || f.getTag() == null || !f.getTag().equals(tag) ? (f == null ? null : f.getChildFragmentManager().findFragmentByTag(tag)) : f;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The info page the pager shows now. */
    static View page(Fragment pages, ViewPager pager) {
        // FragmentPagerAdapter tags its page fragments as android:switcher:<pager id>:<position>,
        // so this finds the page for the current item. It throws if that page has not been added
        // yet.
        return pages.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity can be
     * followed only once.
     */
    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    /** The rows shown on a page of the leaderboards: rank, name and wins. */
    static List<String> rows(Activity activity, int page) {
        // Takes the pager's child view at the given index and reads the list inside it.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(page).findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row becomes "rank name wins", for example "1 <name> 2 wins", matching the
            // strings asserted above.
            rows.add(text(list.getChildAt(i).findViewById(R.id.rank)) + " " + text(list.getChildAt(i).findViewById(R.id.name))
                    + " " + text(list.getChildAt(i).findViewById(R.id.xp)));
        }
        return rows;
    }
}
