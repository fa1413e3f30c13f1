package com.renvifen.core.biggestwinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.biggestwinner.activities.BiggestWinnerActivity;
import com.renvifen.core.biggestwinner.activities.BiggestWinnerLeaderboardActivity;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;
import com.renvifen.jarcore.login.datasource.UserCreateResponse;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

@RunWith(RobolectricTestRunner.class)
public class BiggestWinnerJobTest {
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

    static LoginResponse signUp() throws InterruptedException {
        final AtomicReference<Object> login = new AtomicReference<>();
        UserController.createUser(new UserController.LoginListener() {
            @Override public void onSuccess(LoginResponse response) { login.set(response); }
            @Override public void onCancel() { login.set("cancel"); }
            @Override public void onFailure(int code, String message) { login.set(message); }
        });
        until(() -> login.get() != null);
        assertTrue(String.valueOf(login.get()), login.get() instanceof LoginResponse);
        return (LoginResponse) login.get();
    }

    @Test
    public void biggestWinner() throws Exception {
        LoginResponse me = signUp();
        // A second player challenges this one and resigns: a win for this player in the season.
        signUp();
        final AtomicReference<Object> result = new AtomicReference<>();
        GameManager.createGame(me.getName(), Enums.StartContext.values()[0], new LoadGameListener() {
            @Override public void onGame(String gameId) { result.set(gameId); }
            @Override public void onFailure(FailureReason reason) { result.set(reason); }
        });
        until(() -> result.get() != null);
        String gameId = (String) result.get();
        result.set(null);
        DiceGame game = GameManager.getGame(gameId);
        GameManager.forfeit(game, game.getDevicePlayer().getStateVersion(), new TurnPostListener() {
            @Override public void onTurnPosted(String id, List<AchievementWithProgressDto> achievements) { result.set("ok"); }
            @Override public void onConflict(String id) { result.set("conflict"); }
            @Override public void onFailure(FailureReason reason) { result.set(reason); }
        });
        until(() -> result.get() != null);
        System.out.println("J12 forfeit " + result.get());
        Preferences.set((UserCreateResponse) me);

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until(() -> home.findViewById(R.id.mainMenuBiggestWinnerButton).isEnabled());
        home.findViewById(R.id.mainMenuBiggestWinnerButton).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        System.out.println("J12 intent " + intent);
        Activity season = Robolectric.buildActivity(BiggestWinnerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dump(season.getWindow().getDecorView(), "");
        season.findViewById(R.id.leaderboardsButton).performClick();
        intent = shadowOf(season).getNextStartedActivity();
        System.out.println("J12 intent " + intent + intent.getExtras());
        Activity boards = Robolectric.buildActivity(BiggestWinnerLeaderboardActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        dump(boards.getWindow().getDecorView(), "");
    }

    static void dump(View v, String indent) {
        System.out.println("J12 " + indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + (v.getVisibility() != 0 ? " hidden" : "") + (v.isEnabled() ? "" : " disabled"));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
