package com.renvifen.core.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StatsJobTest {
    @Before
    public void start() throws Exception {
        GameServer.start();
    }

    @After
    public void stop() {
        GameServer.stop();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void signUp() throws InterruptedException {
        final AtomicReference<Object> login = new AtomicReference<>();
        UserController.createUser(new UserController.LoginListener() {
            @Override public void onSuccess(LoginResponse response) { login.set(response); }
            @Override public void onCancel() { login.set("cancel"); }
            @Override public void onFailure(int code, String message) { login.set(message); }
        });
        until(() -> login.get() != null);
        assertTrue(String.valueOf(login.get()), login.get() instanceof LoginResponse);
    }

    @Test
    public void stats() throws Exception {
        signUp();
        final AtomicReference<Object> created = new AtomicReference<>();
        GameManager.createRandomGame(new LoadGameListener() {
            @Override public void onGame(String gameId) { created.set(gameId); }
            @Override public void onFailure(FailureReason reason) { created.set(reason); }
        });
        until(() -> created.get() != null);
        GameActivity game = Robolectric.buildActivity(GameActivity.class,
                new Intents.Builder("game.VIEW").add("game.id", (String) created.get()).toIntent()).setup().get();
        until(() -> game.findViewById(R.id.rollButton).isShown());
        shadowOf(game).clickMenuItem(R.id.menu_forfeit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> GameManager.getGame((String) created.get()).isGameOver());
        shadowOf(game).clickMenuItem(R.id.menu_stats);
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("J12 intent " + intent + " " + intent.getExtras());
        StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
        until(() -> "1".equals(text(stats.findViewById(R.id.wins_container).findViewById(R.id.right_label))));
        dump(stats.findViewById(R.id.pager), "");
        stats.findViewById(R.id.my_stats).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        until(() -> stats.findViewById(R.id.stats_games_played) != null && "1".equals(text(stats.findViewById(R.id.stats_games_played))));
        dump(stats.getWindow().getDecorView(), "");
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static void dump(View v, String indent) {
        System.out.println("J12 " + indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.getVisibility() != 0 ? " hidden" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
