/*
 * Intercepts incoming pushes and decides, from the push's own extras and whether the app is in the
 * foreground, whether the SDK's usual handling still runs. handle picks behavior_foreground or
 * behavior_background, may run the push's actions directly, and returns true when the usual
 * handling must be skipped. The foreground flag is set by the lifecycle callback registered in
 * Airship.init.
 */
package com.renvifen.core.push.urbanairship;

import android.content.Context;
import android.content.Intent;

import com.urbanairship.actions.ActionService;
import com.urbanairship.actions.Situation;
import com.urbanairship.push.GCMPushReceiver;
import com.urbanairship.push.PushMessage;

import java.util.Locale;

public class AirshipPushReceiver extends GCMPushReceiver {
    private static boolean appInForeground;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Pushes without a canonical push id always get the default handling.
        if (!intent.hasExtra("com.urbanairship.push.CANONICAL_PUSH_ID") || !handle(context, new PushMessage(intent.getExtras()))) {
            super.onReceive(context, intent);
        }
    }

    private boolean handle(Context context, PushMessage push) {
        Behavior behavior;

        if (appInForeground()) {
            behavior = Behavior.fromString(push.getPushBundle().getString("behavior_foreground"));
        } else {
            behavior = Behavior.fromString(push.getPushBundle().getString("behavior_background"));
        }

        // NONE drops the push; FIRE_KEEP runs its actions and keeps the default handling;
        // FIRE_SUPPRESS runs its actions and skips it; DEFAULT passes the push on.
        switch (behavior) {
            case NONE:
                return true;
            case FIRE_KEEP:
            case FIRE_SUPPRESS:
                ActionService.runActionsPayload(context, push.getActionsPayload(), Situation.MANUAL_INVOCATION, push);
                return behavior == Behavior.FIRE_SUPPRESS;
            default:
                return false;
        }
    }

    private static boolean appInForeground() {
        return appInForeground;
    }

    public static void setAppInForeground(boolean appInForeground) {
        AirshipPushReceiver.appInForeground = appInForeground;
    }

    private enum Behavior {
        NONE,
        DEFAULT,
        FIRE_SUPPRESS,
        FIRE_KEEP;

        /**
         * Matches without regard to case by upper-casing with Locale.US, so "fire_keep" gives
         * FIRE_KEEP; null or unknown strings give DEFAULT.
         */
        public static Behavior fromString(String string) {
            if (string == null) {
                return DEFAULT;
            }
            try {
                return Behavior.valueOf(string.toUpperCase(Locale.US));
            } catch (IllegalArgumentException | NullPointerException e) {
                return DEFAULT;
            }
        }
    }
}
