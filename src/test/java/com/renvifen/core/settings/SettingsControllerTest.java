/*
 * Robolectric tests that the settings screen refuses bad input, using SettingsJobTest's signUp,
 * open and enter helpers. Three invalid values are each refused by an alert, which is dismissed
 * with its positive button. A password whose confirmation differs is refused. A name the server
 * rejects leaves the name and email summaries as they were and shows the server's text in a toast.
 */
package com.renvifen.core.settings;

import static com.renvifen.core.Online.await;
import static com.renvifen.core.settings.SettingsJobTest.enter;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;

import com.renvifen.core.Online;
import com.renvifen.core.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    /** Enters the value and waits for the alert with the message that refuses it. */
    private static void refused(PreferenceFragment settings, String key, String value, String message) throws InterruptedException {
        enter(settings, key, value);
        // Pressing the positive button dismisses the alert, so the next entry starts with no
        // dialog over the settings list.
        Online.alert(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void badNameEmailOrPasswordIsRefusedWithItsMessageAndNothingChanges() throws Exception {
        SettingsJobTest.signUp("me@example.com");
        PreferenceFragment settings = SettingsJobTest.open(new Activity[1]);
        // Captured before any attempt so the end of the test can check the name never changed.
        String name = Preferences.getInstance().getName();

        // A name of only spaces is refused just as an empty one would be.
        refused(settings, "Name", "  ", "Please enter a valid username.");
        refused(settings, "Email", "me at example.com", "Please enter a valid email address.");
        refused(settings, "Password", "", "Please enter a valid password.");

        // A new password must be typed twice alike.
        enter(settings, "Password", "secret2");
        // A new password opens a second alert asking for it again; giving it a different value
        // must lead to the mismatch alert.
        AlertDialog again = Online.alert("Enter your password again");
        Online.findEdit(again).setText("secret3");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Online.alert("The passwords do not match.");

        // A name the server refuses keeps the old one, with the server's reason.
        enter(settings, "Name", "Ada (bot)");
        // The toast is polled rather than read once because the server's refusal arrives after the
        // dialog closes.
        await(() -> "That name is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(name, settings.findPreference("Name").getSummary());
        assertEquals("me@example.com", settings.findPreference("Email").getSummary());
    }
}
