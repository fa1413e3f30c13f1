package com.renvifen.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.cydero.services.auth.FacebookHelper;
import com.facebook.Session;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.api.volley.VolleyClient;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.LoginResponse;

import gameserver.GameServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * What the online job tests share: the game-server stand-in and a fresh device for each test, the
 * wait for the app's calls, its dialogs, and accounts made through the app's own UserController.
 */
public final class Online {
    /** The app's queue of calls to the server. */
    private static RequestQueue calls;
    private static Map<?, ?> running;

    private Online() {
    }

    public static void start() throws Exception {
        GameServer.start();
        // The app's own start-up work, run after its first moments, finds no one signed in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Singletons of an earlier test in this process would carry its sign-in and caches over.
        Preferences.resetPreferences(false, false);
        clear(IdentityController.class, "sInstance");
        clear(FacebookHelper.class, "instance");
        Session.setActiveSession(null);
        clear(Tournaments.class, "manager");
        clear(Tournaments.class, "lastUpdated");
        clear(InventoryManager.class, "inventory");
        field(InventoryManager.class, "lastUpdate").set(null, 0L);
        clear(Chat.class, "manager");
        field(SuggestedUsersManager.class, "lastUpdate").set(null, null);
        // Calls whose answers an earlier test left undelivered would count as still running.
        running = (Map<?, ?>) field(APIAsyncClient.class, "running").get(null);
        running.clear();
        calls = (RequestQueue) field(VolleyClient.class, "queue").get(APIAsyncClient.HTTP_CLIENT);
        // The device's id, which autologin knows the device's last player by.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Preferences.getDeviceId();
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field f = field(type, name);
        Object old = f.get(null);
        if (old != null && Application.getEventBus().isRegistered(old)) {
            Application.getEventBus().unregister(old);
        }
        f.set(null, null);
    }

    /** True once no call of the app's waits for its answer. */
    public static boolean quiet() {
        synchronized (running) {
            return running.isEmpty();
        }
    }

    public static void stop() {
        // A call still out when the test ends would be answered in the next test: none is delivered.
        calls.cancelAll(request -> true);
        GameServer.stop();
    }

    /**
     * Runs the main looper (and its clock, for animations and delays) until the value is there, not
     * null or false, while the app's calls go to the server.
     */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next alert shown after the given dialog (spinners aside). */
    public static AlertDialog dialogAfter(Dialog previous) throws InterruptedException {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d != previous && d.isShowing() ? (AlertDialog) d : null;
        });
    }

    /** The showing alert with that message, whatever else (a promotion, say) came up after it. */
    public static AlertDialog alert(String message) throws InterruptedException {
        return await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && message.equals(message((AlertDialog) d))) return (AlertDialog) d;
            }
            return null;
        });
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    public static EditText findEdit(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The row showing a game, once the list holds it, scrolled into view. */
    public static View row(ListView list, String gameId) throws InterruptedException {
        int p = await(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof DiceGameSummary && ((DiceGameSummary) item).getGameId().equals(gameId)) return i;
            }
            return null;
        });
        list.setSelection(p);
        return await(() -> p >= list.getFirstVisiblePosition() && p <= list.getLastVisiblePosition() ? list.getChildAt(p - list.getFirstVisiblePosition()) : null);
    }

    /** Signs a new guest up through the app and returns what signing back in as it takes. */
    public static Bundle guest() throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        UserController.createUser(new UserController.LoginListener() {
            @Override public void onSuccess(LoginResponse response) { result.set(response); }
            @Override public void onCancel() { result.set("cancelled"); }
            @Override public void onFailure(int code, String message) { result.set(code + " " + message); }
        });
        Object response = await(result::get);
        assertTrue(String.valueOf(response), response instanceof LoginResponse);
        Preferences.getInstance().setTutorialFinished(RuntimeEnvironment.getApplication());
        LoginResponse user = (LoginResponse) response;
        Bundle account = new Bundle();
        account.putString(Preferences.USER_ID, String.valueOf(user.getUserId()));
        account.putString(Preferences.USERNAME, user.getName());
        account.putString(Preferences.SESSION_TOKEN, user.getSessionToken());
        return account;
    }

    /** Signs the device in as an account made by guest(), as a fresh install would hold it. */
    public static void use(Bundle account) {
        Application.getStorage().clearAllData();
        Preferences.set(RuntimeEnvironment.getApplication(), account);
    }

    /** Makes a game through one of GameManager's create calls and returns its id. */
    public static String newGame(Consumer<LoadGameListener> create) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        create.accept(new LoadGameListener() {
            @Override public void onGame(String gameId) { result.set(gameId); }
            @Override public void onFailure(FailureReason reason) { result.set(reason.type + " " + (reason.error == null ? "" : reason.error.getMessage())); }
        });
        String game = (String) await(result::get);
        assertTrue(game, game.matches("\\d+"));
        return game;
    }
}
