// Stand-in for Urban Airship's PushManager: this device's channel id, its tags and whether the user
// sees notifications. Registration is local, so updating it has no one to tell.
package com.urbanairship.push;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    private final String channelId;
    private final Set<String> tags = new HashSet<>();
    private boolean userNotificationsEnabled;
    private DefaultNotificationFactory notificationFactory;

    public PushManager(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    /** A copy: changes count only once given to setTags. */
    public Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public void setTags(Set<String> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
    }

    public void updateRegistration() {
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setNotificationFactory(DefaultNotificationFactory factory) {
        notificationFactory = factory;
    }

    public DefaultNotificationFactory getNotificationFactory() {
        return notificationFactory;
    }
}
