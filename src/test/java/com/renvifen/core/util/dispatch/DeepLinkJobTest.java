/*
 * Opens the app with deep links and follows each screen the chain starts, from the entry screen
 * through splash and home to the screen the link names. A stored session is set first. The help
 * link loads the game's help URL with parameters. The free scheme carries the game id through to
 * the game screen. An unknown link and a redirect without a page end on the home screen.
 */
package com.renvifen.core.util.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.renvifen.core.Application;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.help.HelpActivity;
import com.renvifen.core.home.EntryActivity;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.splash.SplashActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;
import com.renvifen.yahtzee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {

    @Test
    public void theAppOpenedWithALinkLandsOnTheScreenItNames() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The session response is parsed from JSON with a user id, token and name and stored
        // through Preferences before any link is opened.
        Preferences.set(app, new Gson().fromJson("{userId:42,sessionToken:'t',name:'Me',firstLoginForGame:false}", SessionCreateResponse.class));

        List<Activity> screens = open("fivedice://help");
        assertEquals(EntryActivity.class, screens.get(0).getClass());
        assertEquals(SplashActivity.class, screens.get(1).getClass());
        assertEquals(HomeActivity.class, screens.get(2).getClass());
        Activity help = last(screens, HelpActivity.class);
        WebView page = (WebView) help.findViewById(R.id.webview);
        String helpPage = app.getString(R.string.help_url_x, Config.GAME.toLowerString());
        // The loaded URL must start with the help page followed by "?", so parameters are appended
        // to it; the URL itself is the failure message.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith(helpPage + "?"));

        // The free build's scheme and the link's parameters reach the screen too.
        assertEquals("g7", last(open("fivedicefree://game?GameId=g7"), GameActivity.class).getIntent().getStringExtra("game.id"));
        // A link the app does not know leaves the player on the game list.
        assertEquals(HomeActivity.class, last(open("fivedice://nosuch"), Activity.class).getClass());
        // So does a redirect link that names no page to open.
        assertEquals(HomeActivity.class, last(open("fivedice://redirect"), Activity.class).getClass());
    }

    /** Opens the app with the link and follows every screen it starts; returns them in order. */
    private static List<Activity> open(String link) {
        List<Activity> screens = new ArrayList<>();
        // The link is sent as an ACTION_VIEW intent aimed explicitly at EntryActivity, the first
        // screen of the chain.
        Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), EntryActivity.class);
        // The application shadow is polled for the next started intent, so starts from any screen
        // in the chain are followed until none is left.
        for (; next != null; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            try {
                screens.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Idling five seconds of the main looper lets delayed starts, such as the splash
            // screen's, be posted before the next poll.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        return screens;
    }

    private static <T extends Activity> T last(List<Activity> screens, Class<T> type) {
        // The search runs from the end, so the latest screen of the type wins; Activity.class
        // therefore gives the last screen reached.
        for (int i = screens.size() - 1; i >= 0; i--) {
            // The launch ad may come up over the game list; it is not a screen a link names.
            if (type.isInstance(screens.get(i)) && !screens.get(i).getClass().getName().startsWith("com.playhaven")) {
                return type.cast(screens.get(i));
            }
        }
        // The message lists every screen followed, to show where the chain stopped.
        throw new AssertionError(type + " not among " + screens);
    }
}
