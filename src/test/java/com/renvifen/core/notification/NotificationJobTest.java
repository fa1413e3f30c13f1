/*
 * Checks how the app turns incoming pushes and scheduled alarms into notifications, dialogs and
 * started activities. Before each test, signIn stores a session for user 42 and keeps handles to
 * the notification manager's shadow and the expected sound. Each push test broadcasts the RECEIVE
 * action with the app's package as category, drains the main looper, and inspects the posted
 * notifications, the started-activity queue or, for local notifications, the alarm manager's
 * shadow. Game pushes carry a JSON "message" extra; rich pushes carry com.urbanairship extras such
 * as the alert, push id and actions.
 */
package com.renvifen.core.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.renvifen.core.Application;
import com.renvifen.core.chat.ChatFragment;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.notification.model.ScheduledNotification;
import com.renvifen.core.push.urbanairship.AirshipDialog;
import com.renvifen.core.store.StoreActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;
import com.renvifen.yahtzee.R;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {
    /**
     * The push delivery action; the broadcasts add the app's package as category so they reach the
     * app's own receiver.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private Application app;
    private ShadowNotificationManager notifications;
    /**
     * The android.resource URI of the raw jingle_bells sound, which each notified push in these
     * tests must carry.
     */
    private Uri sound;

    @Before
    public void signIn() {
        app = (Application) RuntimeEnvironment.getApplication();
        // Gson builds a session response for user 42 from the JSON and Preferences stores it; the
        // game fixtures use the same id 42 as the player whose turn it is.
        Preferences.set(app, new Gson().fromJson("{userId:42,sessionToken:'t',name:'Me',firstLoginForGame:false}", SessionCreateResponse.class));
        // Advances the paused main looper by one second of simulated time, running work posted
        // during sign-in before the tests begin.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.jingle_bells);
    }

    @Test
    public void aTurnPushBecomesOneNotificationGroupingEveryTurnWithItsSound() throws Exception {
        // Two other games wait for this player; the push is for a third.
        Application.getStorage().put("g1", game("g1", 101));
        Application.getStorage().put("g2", game("g2", 102));
        // The Timestamp uses the "/Date(millis)/" form with the current time; the push is for game
        // g0, which is not in storage.
        app.sendBroadcast(new Intent(RECEIVE).addCategory(app.getPackageName()).putExtra("message",
                "{Type:100,RecipientId:42,SenderId:7,SenderName:'Sam',GameId:'g0',Text:'Your move with Sam',Timestamp:'/Date(" + System.currentTimeMillis() + ")/'}"));
        ShadowLooper.idleMainLooper();
        // Pushes are notified on another thread, so the test polls for id 20 instead of reading
        // the manager once.
        Notification n = awaitNotification(20);
        assertNotNull(n);
        assertEquals(sound, n.sound);
        // The count covers the pushed game g0 plus the stored g1 and g2, so the title says 3 and
        // the inbox holds 3 lines, the push's own text first.
        assertEquals("It is your turn in 3 games", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals(3, lines.length);
        assertEquals("Your move with Sam", lines[0].toString());
        assertEquals(2, n.actions.length);
    }

    @Test
    public void tappingAChatPushOpensTheChatLoadedFromThePush() throws Exception {
        // The sender's picture is the notification's large icon.
        File picture = new File(app.getCacheDir(), "sam.png");
        // An 8×8 PNG in the cache dir gives the sender a picture URL that loads from a local file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        User sam = new User();
        sam.setUserId(7);
        sam.setDisplayName("Sam");
        sam.setPictureUrlMedium(Uri.fromFile(picture).toString());
        // The saved user's id 7 matches the push's SenderId, which is how the notification finds
        // the picture for its large icon.
        User.save(sam);
        app.sendBroadcast(new Intent(RECEIVE).addCategory(app.getPackageName()).putExtra("message",
                "{Type:200,RecipientId:42,SenderId:7,SenderName:'Sam',GameId:'g0',Text:'Hi',Timestamp:'/Date(" + System.currentTimeMillis() + ")/'}"));
        ShadowLooper.idleMainLooper();
        Notification n = awaitNotification(10);
        assertNotNull(n);
        // The chat-back action is a pending intent of its own, so its extras don't replace the tap's.
        assertNotEquals(n.contentIntent, n.actions[0].actionIntent);
        // The saved intent is the one wrapped in the content PendingIntent, that is, the intent
        // the tap would deliver.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(tap.getBooleanExtra("com.renvifen.core.chat.isloadedfrompush", false));
        assertEquals("Sam", tap.getStringExtra(ChatFragment.EXTRA_OPPONENT_DISPLAY_NAME));
        assertNotNull(n.getLargeIcon());
    }

    @Test
    public void aRichPushIsNotifiedThenOpensInItsDialogAtItsMoment() {
        // A rich push: alert text, a push id, a rich message id and the two moments at which its
        // message may show.
        app.sendBroadcast(new Intent(RECEIVE).addCategory(app.getPackageName())
                .putExtra("com.urbanairship.push.ALERT", "A gift for you")
                .putExtra("com.urbanairship.push.CANONICAL_PUSH_ID", "p1")
                .putExtra("_uamid", "m1")
                .putExtra("show_moments", "shown_store,shown_gamelist"));
        ShadowLooper.idleMainLooper();
        // No activity is open yet, so the push only becomes a notification with the alert as text.
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("A gift for you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(sound, n.sound);

        // The game list is the message's moment; a link in the message runs its action and closes it.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        // Advances a second so the home screen's delayed work runs and it reaches the game list
        // moment.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Turning the device shows the message again, as it was never closed.
        HomeActivity home = screen.recreate().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The dialog fragment is tagged with AirshipDialog's canonical class name.
        AirshipDialog dialog = (AirshipDialog) home.getFragmentManager().findFragmentByTag(AirshipDialog.class.getCanonicalName());
        WebView page = (WebView) dialog.getView().findViewById(R.id.webView);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("A gift for you"));
        // Hands the WebView's client the link a tap would load; its deep link action is "store".
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "uairship://run-basic-actions?deep_link_action=store");
        ShadowLooper.idleMainLooper();
        assertEquals(StoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(home.getFragmentManager().findFragmentByTag(AirshipDialog.class.getCanonicalName()));
        // Closing the message also removed it from the rich push inbox, so it cannot show again.
        assertTrue(UAirship.shared().getRichPushManager().getRichPushInbox().getMessages().isEmpty());
    }

    @Test
    public void aPushFiresItsActionsOnlyAsItsBehaviourForTheForegroundOrBackgroundSays() {
        // The same intent is sent twice: the foreground behaviour fires the actions without a
        // notification, the background behaviour is "none".
        Intent push = new Intent(RECEIVE).addCategory(app.getPackageName())
                .putExtra("com.urbanairship.push.ALERT", "Sale!")
                .putExtra("com.urbanairship.push.CANONICAL_PUSH_ID", "p2")
                .putExtra("com.urbanairship.actions", "{\"deep_link_action\":\"store\"}")
                .putExtra("behavior_foreground", "fire_suppress")
                .putExtra("behavior_background", "none");
        // In the background: dropped.
        app.sendBroadcast(push);
        // With no activity open the app is in the background, so nothing is notified and nothing
        // started.
        ShadowLooper.idleMainLooper();
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        // In the foreground: the action runs, no notification.
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Building and setting up home puts the app in the foreground; the extra second lets its
        // delayed work run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Clears starts queued so far, so the check below sees only the activity the push started.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(push);
        ShadowLooper.idleMainLooper();
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertEquals(StoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScheduledLocalNotificationFiresShowsAndBooksTheNext() throws Exception {
        // The server's settings as the app keeps them; a new process reads them on first use.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("values",
                "{local_notification_configurations:{comeback:{InitialTime:'01:00:00',RepeatDuration:'1.00:00:00',RepeatCount:2,"
                        + "AndroidAlertTitle:'$GameName',AndroidAlertBody:'Your dice miss you'}}}").commit();
        // The static instance field is set to null by reflection, so the next ConfigManager use
        // reads the "config" preferences written above.
        Field instance = ConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        LocalNotificationController controller = new LocalNotificationController();
        controller.schedule(new ScheduledNotification("comeback", controller.getConfiguration("comeback")));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // InitialTime "01:00:00" gives 3 600 000 ms after now; Robolectric's clock stays still
        // while the looper is idle, so the trigger time matches exactly.
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 3600000, first.triggerAtTime);
        // Sending the alarm's PendingIntent runs the receiver as the alarm firing would.
        first.operation.send();
        ShadowLooper.idleMainLooper();
        // Local notifications are posted with the configuration's name as tag and id 0.
        Notification n = notifications.getNotification("comeback", 0);
        // "$GameName" in the configured title is replaced by the app's GAME_NAME string.
        assertEquals(app.getString(R.string.GAME_NAME), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your dice miss you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The receiver booked the repeat; once it fires the repeat count is reached and nothing more is booked.
        List<ShadowAlarmManager.ScheduledAlarm> booked = alarms.getScheduledAlarms();
        // The repeat is the alarm due one RepeatDuration, "1.00:00:00" or 86 400 000 ms, from now;
        // the loop keeps the last alarm with that trigger time.
        ShadowAlarmManager.ScheduledAlarm repeat = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : booked) {
            repeat = alarm.triggerAtTime == SystemClock.elapsedRealtime() + 86400000 ? alarm : repeat;
        }
        repeat.operation.send();
        ShadowLooper.idleMainLooper();
        // RepeatCount is 2, so after this second firing the number of scheduled alarms stays as it
        // was.
        assertEquals(booked.size(), alarms.getScheduledAlarms().size());
    }

    /** The notification with this id, waited for up to 5 s, as pushes are notified on a thread of their own. */
    private Notification awaitNotification(int id) throws InterruptedException {
        Notification n = null;
        // Polls every 10 ms until the notification appears or 5 seconds pass; on timeout it
        // returns null, which the callers' assertNotNull rejects.
        for (long end = System.currentTimeMillis() + 5000; n == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
            n = notifications.getNotification(id);
        }
        return n;
    }

    /**
     * A stored game between user 42 as player 1 and the given opponent as player 2, with 42 as the
     * current player and status 1.
     */
    private static DiceGame game(String id, long opponent) {
        DiceGame g = new DiceGame();
        g.setGameId(id);
        DicePlayer me = new DicePlayer();
        me.setUserId(42);
        DicePlayer them = new DicePlayer();
        them.setUserId(opponent);
        g.setPlayer1(me);
        g.setPlayer2(them);
        g.setCurrentPlayerId(42);
        g.setStatus(1);
        return g;
    }
}
