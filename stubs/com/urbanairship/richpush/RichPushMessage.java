// Stand-in for Urban Airship's RichPushMessage: an inbox message, with its id, title and extras.
package com.urbanairship.richpush;

import android.os.Bundle;

public class RichPushMessage {
    private final String messageId;
    private final String title;
    private final Bundle extras;

    public RichPushMessage(String messageId, String title, Bundle extras) {
        this.messageId = messageId;
        this.title = title;
        this.extras = extras;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getExtras() {
        return extras;
    }
}
