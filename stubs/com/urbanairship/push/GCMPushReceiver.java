// Stand-in for Urban Airship's GCM receiver: a push broadcast to it (com.google.android.c2dm.intent.RECEIVE,
// extras as Urban Airship sends them) is handled by default: a rich message ("_uamid") goes to the inbox,
// its actions run, and its alert is shown as a notification when the user has notifications on.
package com.urbanairship.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.UAirship;
import com.urbanairship.actions.ActionService;
import com.urbanairship.actions.Situation;
import com.urbanairship.richpush.RichPushMessage;

public class GCMPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null || !UAirship.isFlying()) {
            return;
        }
        PushMessage push = new PushMessage(intent.getExtras());
        PushManager pushManager = UAirship.shared().getPushManager();
        if (push.getRichPushMessageId() != null) {
            UAirship.shared().getRichPushManager().getRichPushInbox().add(new RichPushMessage(push.getRichPushMessageId(), push.getAlert(), push.getPushBundle()));
        }
        ActionService.runActionsPayload(context, push.getActionsPayload(), Situation.PUSH_RECEIVED, push);
        if (push.getAlert() != null && pushManager.getUserNotificationsEnabled() && pushManager.getNotificationFactory() != null) {
            int id = push.getCanonicalPushId() != null ? push.getCanonicalPushId().hashCode() : (int) System.currentTimeMillis();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(id, pushManager.getNotificationFactory().createNotification(push));
        }
    }
}
