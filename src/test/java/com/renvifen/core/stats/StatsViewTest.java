package com.renvifen.core.stats;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Online;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the stats screen shows for a player without games, and for another player. */
@RunWith(RobolectricTestRunner.class)
public class StatsViewTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPlayerWithoutGamesHasAZeroRatioAndAnotherPlayersXpIsFetched() throws Exception {
        Online.guest();
        Activity mine = Robolectric.buildActivity(StatsActivity.class, new Intents.Builder("stats.VIEW").toIntent()).setup().get();
        await(() -> text(mine, R.id.stats_games_played).equals("0") && text(mine, R.id.name_and_xp).endsWith("| 0 XP"));
        // No games completed: the ratio is 0%, not a division by zero.
        assertEquals("0%", text(mine, R.id.stats_win_ratio));

        // A stand-in player (id 1) with no stars yet: their zero XP is shown, not left out.
        Activity theirs = Robolectric.buildActivity(StatsActivity.class, new Intents.Builder("stats.VIEW").add("key.opponent_id", 1L).toIntent()).setup().get();
        theirs.findViewById(R.id.their_stats).performClick();
        await(() -> theirs.findViewById(R.id.name_and_xp) != null && text(theirs, R.id.name_and_xp).equals("Ada (bot) | 0 XP"));
        assertEquals("0", text(theirs, R.id.stats_games_played));
    }
}
