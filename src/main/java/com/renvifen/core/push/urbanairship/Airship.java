/*
 * Sets up the Urban Airship push SDK at app start, tracks the resumed activity, and sends in-app
 * moments and deep links to it. init loads keys, sets how notifications look, installs the deep
 * link action and registers a lifecycle hook. That hook keeps currentActivity and the receiver's
 * foreground flag in step, and both onMoment and openDeepLink read currentActivity. Tags carry the
 * device language and short-lived events to the server through push registration.
 */
package com.renvifen.core.push.urbanairship;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionRegistry;
import com.urbanairship.actions.ActionResult;
import com.urbanairship.push.notifications.DefaultNotificationFactory;
import com.urbanairship.richpush.RichPushMessage;
import com.renvifen.core.Application;
import com.renvifen.core.home.EntryActivity;
import com.renvifen.core.splash.SplashActivity;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.yahtzee.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class Airship {

    /**
     * Set on resume and cleared on pause by the callback registered in init; null means no
     * activity is in the foreground, and both onMoment and openDeepLink check for that.
     */
    private static Activity currentActivity;

    /**
     * Must run once at startup before any other method here, since each of them goes through
     * UAirship.shared(), which needs takeOff to have run first.
     */
    public static void init(final Application application) {
        UAirship.takeOff(application, getUrbanAirshipOptions(application));
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
        UAirship.shared().getPushManager().setNotificationFactory(getNotificationFactory(application));
        // Replaces the handler behind the "deep_link_action" entry, so deep links from pushes go
        // through AirshipDeeplinkAction and then openDeepLink.
        ActionRegistry.shared().getEntry("deep_link_action").setDefaultAction(new AirshipDeeplinkAction());
        application.registerActivityLifecycleCallbacks(new EmptyActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                AirshipPushReceiver.setAppInForeground(true);
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AirshipPushReceiver.setAppInForeground(false);
                currentActivity = null;
            }
        });
        // Old "language:" tags are removed before the current one is added, so with locale de a
        // device tagged language:en ends up tagged language:de only; an empty language leaves the
        // tags as they were.
        String language = Locale.getDefault().getLanguage();
        if (language != null && !language.isEmpty()) {
            for (String tag : UAirship.shared().getPushManager().getTags()) {
                if (tag.startsWith("language:")) {
                    removeTag(tag);
                }
            }
            setTag("language:" + language);
        }
    }

    private static DefaultNotificationFactory getNotificationFactory(Context ctx) {
        final DefaultNotificationFactory notificationFactory = new DefaultNotificationFactory(ctx);
        notificationFactory.setSmallIconId(R.drawable.notification_icon);
        notificationFactory.setSound(Uri.parse("android.resource://" + Application.getContext().getPackageName() + "/" + R.raw.jingle_bells));
        return notificationFactory;
    }

    private static AirshipConfigOptions getUrbanAirshipOptions(Context ctx) {
        // Starts from the defaults the SDK loads for this context and overrides the keys, secrets
        // and sender id from string resources; inProduction true makes the SDK use the production
        // key pair.
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(ctx);
        options.developmentAppKey = ctx.getString(R.string.URBANAIRSHIP_DEV_KEY);
        options.developmentAppSecret = ctx.getString(R.string.URBANAIRSHIP_DEV_SECRET);
        options.productionAppKey = ctx.getString(R.string.URBANAIRSHIP_PROD_KEY);
        options.productionAppSecret = ctx.getString(R.string.URBANAIRSHIP_PROD_SECRET);
        options.gcmSender = ctx.getString(R.string.GCM_SENDER_ID);
        options.inProduction = true;
        return options;
    }

    /**
     * Reads the whole tag set, changes it and writes it back with setTags; removeTag below follows
     * the same steps.
     */
    private static void setTag(String tag) {
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        tags.add(tag);
        UAirship.shared().getPushManager().setTags(tags);
    }

    private static void removeTag(String tag) {
        Set<String> tags = UAirship.shared().getPushManager().getTags();
        tags.remove(tag);
        UAirship.shared().getPushManager().setTags(tags);
    }

    /**
     * Sends an event as a temporary tag: it is added, pushed to the server at once by
     * updateRegistration, and removed 5000 ms later. new Handler() binds to the calling thread's
     * looper, so the caller must be on a thread that has one, such as the main thread.
     */
    public static void fireEvent(final Event event) {
        setTag(event.toString());
        UAirship.shared().getPushManager().updateRegistration();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeTag(event.toString());
            }
        }, 5000);
    }

    /**
     * Opens one dialog for each inbox message whose show_moments lists this moment. All of them
     * share the same fragment tag. None opens while one is on screen (as one restored after the
     * screen turned); the messages stay in the inbox for a later moment.
     */
    public static void onMoment(Moment moment) {
        if (currentActivity != null && currentActivity.getFragmentManager().findFragmentByTag(AirshipDialog.class.getCanonicalName()) == null) {
            final Set<String> ids = getMessageIdsForMoment(moment);
            Iterator<String> it = ids.iterator();

            while (it.hasNext()) {

                // Each id gets its own dialog instance through setMessageId, so several matching
                // messages give several dialogs; an empty set opens none.
                new AirshipDialog().setMessageId(it.next()).show(currentActivity.getFragmentManager());
            }
        }
    }

    /**
     * Collects the ids of inbox messages whose "show_moments" extra, a comma-separated list, names
     * the moment ignoring case; for example "shown_store,TURN_POSTED" matches Moment.turn_posted.
     * Entries are not trimmed, so " turn_posted" with a leading space does not match. Messages
     * without the extra are skipped, and the set keeps each id once.
     */
    private static Set<String> getMessageIdsForMoment(Moment moment) {
        Set<String> messageIds = new HashSet<>();
        Iterator<RichPushMessage> iterator = UAirship.shared().getRichPushManager().getRichPushInbox().getMessages().iterator();
        while (iterator.hasNext()) {
            RichPushMessage message = iterator.next();
            String show_moments = message.getExtras().getString("show_moments");
            if (show_moments != null) {
                String[] toShow = show_moments.split(",");
                for (String mome : toShow) {
                    if (moment.name().equalsIgnoreCase(mome)) {
                        messageIds.add(message.getMessageId());
                        // One match is enough to include the message, so the rest of its list is
                        // skipped.
                        break;
                    }
                }
            }
        }
        return messageIds;
    }

    /**
     * Returns an error result when no activity is resumed; otherwise it returns an empty result,
     * even when the link is only scheduled for a later retry.
     */
    public static ActionResult openDeepLink(final String uri) {
        final ActionResult result;
        if (currentActivity == null) {
            result = ActionResult.newErrorResult(new RuntimeException("No activity available"));
        } else if (currentActivity instanceof EntryActivity || currentActivity instanceof SplashActivity) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    openDeepLink(uri);
                }
            }, 1000);
            result = ActionResult.newEmptyResult();
        } else {
            // DeepLink.execute runs on the main thread; from any other thread, such as the Timer
            // thread of a retry, it is posted with runOnUiThread.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                DeepLink.execute(currentActivity, uri);
            } else {
                // The activity is copied to a local because onActivityPaused may set
                // currentActivity to null before the posted runnable runs.
                final Activity activity = currentActivity;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeepLink.execute(activity, uri);
                    }
                });
            }
            result = ActionResult.newEmptyResult();
        }
        return result;
    }

    /**
     * Names are matched, ignoring case, against the comma-separated show_moments extra of inbox
     * messages.
     */
    public enum Moment {
        turn_posted,
        item_purchased,
        facebook_connect,
        google_connect,
        shown_scratcher,
        shown_gamelist,
        shown_gameboard,
        shown_new_game_menu,
        shown_chat,
        shown_store,
        shown_tournament,
        shown_achievements,
        shown_biggest_winner,
        shown_aid,
        shown_stats,
    }

    /**
     * Each name becomes a push tag through toString in fireEvent.
     */
    public enum Event {
        scratcher,
        big_win,
        high_score,
        test_event;
    }
}
