package com.renvifen.core.login;

import static com.renvifen.core.Online.await;
import static com.renvifen.core.Online.dialogAfter;
import static com.renvifen.core.Online.findEdit;
import static com.renvifen.core.Online.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.renvifen.core.Online;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.util.Preferences;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    @Test
    public void aGuestSignsInFromThePickerAndNamesTheAccount() throws Exception {
        // No player has played on this device, so autologin falls through to the login picker.
        Dialog picker = openPicker();
        picker.findViewById(R.id.skipButton).performClick();
        AlertDialog prompt = dialogAfter(picker);
        findEdit(prompt).setText("Zed");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("Zed", Preferences.getInstance().getName());
        assertTrue(Preferences.getInstance().isGuestMode());
        assertTrue(Preferences.haveCredentials());
        // A new player goes on to the tutorial.
        assertTrue(String.valueOf(next), String.valueOf(next.getAction()).endsWith("tutorial.VIEW"));
    }

    /** Types into the latest prompt after the given dialog and presses its button. */
    private static AlertDialog answer(Dialog previous, String text, int button) throws InterruptedException {
        AlertDialog prompt = dialogAfter(previous);
        if (text != null) findEdit(prompt).setText(text);
        prompt.getButton(button).performClick();
        return prompt;
    }

    private Dialog openPicker() throws InterruptedException {
        Robolectric.buildActivity(HomeActivity.class).setup();
        return await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.skipButton) != null
                ? ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void emailSignUpRefusesABadAddressAndABlankNameWithItsMessagesAndSignInAsksForThePassword() throws Exception {
        Dialog picker = openPicker();
        picker.findViewById(R.id.emailButton).performClick();
        AlertDialog prompt = answer(picker, "ann at example", AlertDialog.BUTTON_POSITIVE);
        await(() -> app.getString(R.string.error_invalid_email).equals(ShadowToast.getTextOfLatestToast()));
        prompt = answer(prompt, "ann@example.com", AlertDialog.BUTTON_POSITIVE);
        // The new account's name was made up by the server, so the player is asked for one.
        AlertDialog name = dialogAfter(prompt);
        assertEquals(app.getString(R.string.flow_login_prompt_username), message(name));
        findEdit(name).setText("   ");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog again = dialogAfter(name);
        assertEquals(app.getString(R.string.error_invalid_username), message(again));
        findEdit(again).setText("Ann");
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals("Ann", Preferences.getInstance().getName());
        assertEquals("ann@example.com", Preferences.getInstance().getEmail());
        long ann = Preferences.getInstance().getUserId();

        // On a fresh install the same address is an existing account: a wrong password is refused
        // with the server's message and asked for again.
        AtomicBoolean saved = new AtomicBoolean();
        UserUpdateRequest password = new UserUpdateRequest(ann);
        password.setPassword("secret");
        UserController.updateUser(password, new UserController.UpdateListener() {
            @Override public void onSuccess() { saved.set(true); }
            @Override public void onError(int code, String message) { }
        });
        await(saved::get);
        picker = declineAutologin("Ann");
        picker.findViewById(R.id.emailButton).performClick();
        prompt = answer(picker, "ann@example.com", AlertDialog.BUTTON_POSITIVE);
        AlertDialog pass = answer(prompt, "wrong", AlertDialog.BUTTON_POSITIVE);
        await(() -> "Wrong e-mail address or password".equals(ShadowToast.getTextOfLatestToast()));
        answer(pass, "secret", AlertDialog.BUTTON_POSITIVE);
        await(() -> Preferences.haveCredentials() && Preferences.getInstance().getUserId() == ann);
    }

    /** On a fresh install autologin offers the device's last player; declining leads to the picker. */
    private Dialog declineAutologin(String name) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        Preferences.resetPreferences(false, false);
        Robolectric.buildActivity(HomeActivity.class).setup();
        AlertDialog offer = dialogAfter(before);
        assertEquals("Continue as " + name + "?", message(offer));
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        return await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.skipButton) != null ? ShadowDialog.getLatestDialog() : null);
    }

    /** Runs the Google sign-in screen the Google step starts. */
    private void googleAuth() throws InterruptedException {
        Intent auth = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(GoogleAuthActivity.class.getName(), auth.getComponent().getClassName());
        Robolectric.buildActivity(GoogleAuthActivity.class, auth).setup();
    }

    @Test
    public void googleAndFacebookSignInThroughTheStandInsThenMatchingAndAutologinFindTheAccounts() throws Exception {
        shadowOf(AccountManager.get(app)).addAccount(new Account("gus@example.com", "com.google"));
        Dialog picker = openPicker();
        // No account has the device's address yet: the device's Google accounts are offered.
        picker.findViewById(R.id.googleButton).performClick();
        AlertDialog accounts = dialogAfter(picker);
        shadowOf(accounts).clickOnItem(0);
        googleAuth();
        await(Preferences::haveCredentials);
        long gus = Preferences.getInstance().getUserId();
        String name = Preferences.getInstance().getName();

        // Next time the server knows the address, and its one matching account is taken at once.
        picker = declineAutologin(name);
        picker.findViewById(R.id.googleButton).performClick();
        googleAuth();
        await(() -> Preferences.haveCredentials());
        assertEquals(gus, Preferences.getInstance().getUserId());

        // Facebook: the stand-in's identity is new to the server, so an account is made for it.
        picker = declineAutologin(name);
        picker.findViewById(R.id.facebookButton).performClick();
        answer(picker, "Fay", AlertDialog.BUTTON_POSITIVE);
        await(() -> "Fay".equals(Preferences.getInstance().getName()));
        long fay = Preferences.getInstance().getUserId();
        assertTrue(fay != gus && Preferences.getInstance().getFacebookId() != null);

        // Accepting autologin signs Fay in again and reconnects Facebook.
        Dialog before = ShadowDialog.getLatestDialog();
        Preferences.resetPreferences(false, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        answer(before, null, AlertDialog.BUTTON_POSITIVE);
        await(() -> Preferences.haveCredentials() && Preferences.getInstance().getFBAT() != null);
        assertEquals(fay, Preferences.getInstance().getUserId());
        // The flow ends once the token is saved on the server: home then shows the game list.
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.root) instanceof GameListFragment);
    }
}
