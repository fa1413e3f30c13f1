/*
 * On a large-screen configuration, walks the start-up chain from entry through splash to the
 * tablet home. Each step takes the intent the previous activity started and builds that activity
 * by hand, idling the main looper between steps so delayed starts fire. It then checks that the
 * right pane keeps a GameFragment while the left pane switches between the list, the new-game menu
 * and the awards, with back restoring the list. Home starts intents aimed at itself, and deliver
 * feeds those back through newIntent rather than building new activities.
 */
package com.renvifen.core.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.renvifen.core.achievements.AwardsTabbedFragment;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.game.GameFragment;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;
import com.renvifen.yahtzee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class HomeTabletJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only once the home intent is built; deliver and assertPanes both use it, so they must
     * run after that.
     */
    private ActivityController<HomeTabletActivity> home;

    @Test
    public void onALargeScreenTheActionsOpenBesideTheGame() throws Exception {
        Preferences.set(app, new Gson().fromJson("{userId:42,sessionToken:'t',name:'Me',firstLoginForGame:false}", SessionCreateResponse.class));
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent splash = shadowOf(app).getNextStartedActivity();
        // The splash class is taken by name from the started intent, so the test follows whichever
        // activity the entry screen starts.
        Activity splashActivity = Robolectric.buildActivity(Class.forName(splash.getComponent().getClassName()).asSubclass(Activity.class), splash).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent homeIntent = shadowOf(app).getNextStartedActivity();
        // Neither stays behind home (they never finish themselves), so Back from home leaves the app.
        assertTrue(keptOutOfHistory(entry) && keptOutOfHistory(splashActivity));
        assertEquals(HomeTabletActivity.class.getName(), homeIntent.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeTabletActivity.class, homeIntent).setup();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertPanes(GameListFragment.class);

        // The header's new game button opens the menu over the list; the awards from the action bar
        // replace the left pane, and back returns to the list. The game stays on the right.
        home.get().findViewById(R.id.mainMenuNewGameButton).performClick();
        deliver();
        assertPanes(NewGameMenuFragment.class);
        shadowOf(home.get()).clickMenuItem(R.id.menu_awards);
        deliver();
        assertPanes(AwardsTabbedFragment.class);
        home.get().onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertPanes(GameListFragment.class);
    }

    /**
     * Reads the manifest flags; FLAG_NO_HISTORY means the system removes the activity from the
     * back stack once the user leaves it.
     */
    public static boolean keptOutOfHistory(Activity activity) throws Exception {
        return (activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
    }

    /** Hands the tablet home the intents it started for itself, as the single-top activity it is. */
    private void deliver() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Drains every pending started intent. Those for other activities are dropped, and only
        // those naming the tablet home are delivered.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (HomeTabletActivity.class.getName().equals(next.getComponent().getClassName())) {
                home.newIntent(next);
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            }
        }
    }

    private void assertPanes(Class<? extends Fragment> left) {
        Fragment shown = home.get().getSupportFragmentManager().findFragmentById(R.id.split_left);
        // A fragment that is still found in the container but not visible would pass the type
        // check alone, so its visibility is checked too.
        assertTrue(String.valueOf(shown), left.isInstance(shown) && shown.isVisible());
        // Only the type of the right pane is checked, at every step.
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.split_right) instanceof GameFragment);
    }
}
