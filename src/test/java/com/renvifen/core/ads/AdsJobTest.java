package com.renvifen.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydero.ads.Ads;
import com.cydero.ads.logging.LogActivity;
import com.google.gson.Gson;
import com.playhaven.android.view.FullScreen;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.EntryActivity;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

    @Test
    public void adsShowAtLaunchInTheGameListBetweenGamesAndAsARewardedVideo() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Preferences.set(app, new Gson().fromJson("{userId:42,sessionToken:'t',name:'Me',firstLoginForGame:false}", SessionCreateResponse.class));
        // As in a debug build (AdManager passes Config.DEBUG), the ad log keeps what happens.
        Ads.enableLogging(true);

        // The launch ad is preloaded at entry and shown over the game list, whose banner is placed.
        Activity home = start(new Intent(app, EntryActivity.class), 2).get();
        List<Intent> started = drain();
        assertEquals(FullScreen.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("game_launch", started.get(0).getStringExtra("com.playhaven.android.placement"));
        ViewGroup banner = (ViewGroup) home.findViewById(R.id.homeBannerLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());

        // The game board preloads the interstitial that the end of a turn shows through AdManager (the
        // turn itself is posted to the game server, so this local game stands in for one).
        Intent game = new Intents.Builder("game.VIEW").add("game.id", GameManager.createLocalGame()).add("game.isLocal", true).toIntent();
        ActivityController<? extends Activity> board = start(game, 0);
        final List<String> shown = new ArrayList<>();
        AdManager.showInterstitialAd(new AdShowListener() {
            @Override
            public void onAdShowComplete() {
                shown.add("interstitial");
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals("[interstitial]", shown.toString());

        // The board's video button (shown after a turn's rolls) offers a bonus roll; it is granted once
        // the player is back from the video.
        for (Fragment f : ((FragmentActivity) board.get()).getSupportFragmentManager().getFragments()) {
            if (f instanceof GameFragment) {
                ((GameFragment) f).onIncentivized();
            }
        }
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, InventoryManager.getQuantity(CommodityKey.BonusRolls));
        board.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, InventoryManager.getQuantity(CommodityKey.BonusRolls));
        assertEquals(app.getString(R.string.dialog_incentivized_video_rewarded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, IncentivizedAdViewHistory.getHistory().getCount());

        // A second video: the player turns the device while it plays, so the board comes back as a
        // new activity; the reward is still granted.
        for (Fragment f : ((FragmentActivity) board.get()).getSupportFragmentManager().getFragments()) {
            if (f instanceof GameFragment) {
                ((GameFragment) f).onIncentivized();
            }
        }
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        board.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(2, InventoryManager.getQuantity(CommodityKey.BonusRolls));

        // The ad log lists what happened.
        shadowOf(board.get()).clickMenuItem(R.id.menu_ad_log);
        Intent logIntent = drain().get(0);
        assertEquals(LogActivity.class.getName(), logIntent.getComponent().getClassName());
        Activity log = start(logIntent, 0).get();
        String text = ((TextView) ((ScrollView) ((ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getText().toString();
        for (String event : new String[]{"PlayHaven INTERSTITIAL AD_DISPLAYED", "MoPub BANNER AD_LOAD_SUCCEEDED", "MoPub INTERSTITIAL AD_DISMISSED", "HyperMx INCENTIVIZED AD_DISPLAYED"}) {
            assertTrue(event + " in " + text, text.contains(event));
        }
    }

    /** Starts the activity, then each activity it starts in turn, hops times; returns the last. */
    private static ActivityController<? extends Activity> start(Intent intent, int hops) {
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return hops == 0 ? c : start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), hops - 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static List<Intent> drain() {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        return started;
    }
}
