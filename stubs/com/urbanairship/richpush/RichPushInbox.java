// Stand-in for Urban Airship's rich-push inbox: the messages that came with pushes, in arrival order.
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RichPushInbox {
    private final Map<String, RichPushMessage> messages = new LinkedHashMap<>();

    /** Stand-in: the push receiver adds each message that arrives with a push. */
    public synchronized void add(RichPushMessage message) {
        messages.put(message.getMessageId(), message);
    }

    public synchronized List<RichPushMessage> getMessages() {
        return new ArrayList<>(messages.values());
    }

    public synchronized RichPushMessage getMessage(String messageId) {
        return messages.get(messageId);
    }

    public synchronized void deleteMessages(Set<String> messageIds) {
        messages.keySet().removeAll(messageIds);
    }
}
