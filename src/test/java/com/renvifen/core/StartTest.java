/*
 * Drives the app from its launcher intent to the home screen, with GameServer started before and
 * stopped after each test. The launch test builds each activity that the previous one starts,
 * advancing the main looper in half-second steps and tapping the skip button on any login picker
 * dialog. Once home, it keeps answering until Preferences holds credentials. Every screen passed
 * through is rendered to a numbered PNG under target/screens; the shots counter is shared by all
 * draws so files sort in the order drawn. The second test checks that a refused phone-state
 * permission gives a null IMEI.
 */
package com.renvifen.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;

import com.renvifen.core.home.EntryActivity;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. The game-server stand-in runs, the launcher starts as the
 * manifest says, each activity the app starts is started in turn, and each screen reached is
 * drawn to target/screens/. A first run taps "play as guest" on the login picker, as a user would.
 * README: `mvn -B test -Dtest=StartTest`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
    /**
     * Counts drawings within one test instance; draw pre-increments it, so the first file is
     * numbered 01.
     */
    private int shots;

    @Before
    public void startServer() throws Exception
    {
        // Runs before every test, and the @After stop runs even when a test fails, so no server
        // outlives its test.
        GameServer.start();
    }

    @After
    public void stopServer()
    {
        GameServer.stop();
    }

    @Test
    public void launcherReachesHomeGameList() throws Exception
    {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(EntryActivity.class, launch).setup().get();
        // Ten hops at most, so activities that keep starting one another cannot hang the test; the
        // loop also ends once a HomeActivity is built or nothing new was started.
        for (int step = 0; step < 10 && !(activity instanceof HomeActivity); step++) {
            Intent next = waitForNextActivity(activity);
            if (next == null) {
                break;
            }
            // The class is loaded by name from the started intent and built with that same intent,
            // so its extras reach the new activity; setup drives create, start and resume.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("started " + activity.getClass().getSimpleName());
        }
        assertTrue("home reached, not " + activity, activity instanceof HomeActivity);
        // A first run signs in on home: autologin, then the login picker.
        for (int i = 0; i < 100 && !Preferences.haveCredentials(); i++) {
            // At most 100 rounds of answering plus half a second of looper time; the loop ends as
            // soon as sign-in stores credentials.
            answerLoginPicker();
            settle(1);
        }
        // Five more rounds let the home screen fill in after sign-in before it is drawn.
        settle(5);
        System.out.println("signed in: " + Preferences.haveCredentials());
        draw(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        assertTrue(Preferences.haveCredentials());
    }

    @Test
    public void deviceDataLoadsWhenThePhoneStatePermissionIsRefused()
    {
        // The manifest asks for no phone-state permission, so the device refuses its IMEI.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // With the permission refused, getImei is expected to return null rather than throw.
        assertNull(Preferences.getImei());
    }

    /** Lets time pass until the activity starts another; a login picker on the way is answered as a guest. */
    private Intent waitForNextActivity(Activity activity) throws Exception
    {
        // Drawn before any time passes, so each activity's first state is captured.
        draw(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        // 200 rounds give about 100 seconds of looper time; a null return tells the caller nothing
        // further was started.
        for (int i = 0; i < 200; i++) {
            settle(1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                System.out.println(activity.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
                return next;
            }
            // The picker is answered after the check, so a start its tap causes is picked up on
            // the next round.
            answerLoginPicker();
        }
        return null;
    }

    private void answerLoginPicker() throws Exception
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that contains skipButton is treated as the login picker; any other
        // dialog is left alone.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.skipButton) != null) {
            draw(dialog.getWindow().getDecorView(), "LoginPicker");
            System.out.println("login picker shown: playing as a guest");
            dialog.findViewById(R.id.skipButton).performClick();
        }
    }

    private void settle(int rounds) throws InterruptedException
    {
        for (int i = 0; i < rounds; i++) {
            // Runs main-looper tasks due within the next half second; the short real sleep gives
            // background threads, such as calls to the server, time to post their results.
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private void draw(View view, String name) throws Exception
    {
        // A view that was never laid out reports zero size, so 480 by 800 is used instead, e.g.
        // for a dialog's decor view.
        int width = view.getWidth() > 0 ? view.getWidth() : 480, height = view.getHeight() > 0 ? view.getHeight() : 800;
        // Exact measure specs and a layout pass are needed before drawing, or the view would draw
        // at a stale or zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // With "%02d", the third drawing, of HomeActivity, is saved as 03-HomeActivity.png, and
        // names sort correctly up to 99.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drew " + file);
    }
}
