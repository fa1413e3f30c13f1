package com.renvifen.core.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.stats.StatsActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;
import com.renvifen.yahtzee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpJobTest {

    @Test
    public void helpOpensThroughTheSupportDeskForTheSignedInPlayer() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // A returning player: signed in before the app's delayed start-up work names them to the desk.
        Preferences.set(app, new Gson().fromJson("{userId:42,sessionToken:'t',name:'Me',email:'me@example.com',firstLoginForGame:false}", SessionCreateResponse.class));
        // Without this idle the delayed work has not run yet, and the desk text would not name the
        // player.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_help);
        Intent faqs = shadowOf(app).getNextStartedActivity();
        // The menu item starts the desk's own activity, which is then built by hand from that same
        // intent.
        assertEquals(com.helpshift.HelpActivity.class.getName(), faqs.getComponent().getClassName());
        Activity desk = Robolectric.buildActivity(com.helpshift.HelpActivity.class, faqs).setup().get();
        // The desk's text is read from the first child of the window's content root as a TextView.
        String text = ((TextView) ((ViewGroup) desk.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(text, text.contains("Help for Me <me@example.com>, user 42"));

        // help.VIEW shows the help page for this player; its in-app links open the screen they name.
        Activity help = Robolectric.buildActivity(HelpActivity.class, new Intents.Builder("help.VIEW").toIntent()).setup().get();
        WebView page = (WebView) help.findViewById(R.id.webview);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("42", loaded.getQueryParameter("playerId"));
        // A true result means the WebView does not load the link itself; the app starts an
        // activity instead, which the next line checks.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fivedice://stats"));
        assertEquals(StatsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
