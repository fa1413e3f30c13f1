// Stand-in for Urban Airship's PushMessage: a push's extras, its alert and its actions payload (JSON).
package com.urbanairship.push;

import android.os.Bundle;

public class PushMessage {
    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString("com.urbanairship.push.ALERT");
    }

    public String getCanonicalPushId() {
        return pushBundle.getString("com.urbanairship.push.CANONICAL_PUSH_ID");
    }

    public String getActionsPayload() {
        return pushBundle.getString("com.urbanairship.actions");
    }

    public String getRichPushMessageId() {
        return pushBundle.getString("_uamid");
    }
}
