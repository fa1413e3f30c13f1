/*
 * Holds a notification name together with its configuration; both are set once in the constructor
 * and only read afterwards, since there are no setters.
 */
package com.renvifen.core.notification.model;

public class ScheduledNotification {
	private static final String TAG = ScheduledNotification.class.getCanonicalName();

	private String name;
	private LocalNotificationConfigDto configuration;

	public ScheduledNotification(String name, LocalNotificationConfigDto configuration) {
		this.name = name;
		this.configuration = configuration;
	}

	public String getName() {
		return this.name;
	}

	public LocalNotificationConfigDto getConfiguration() {
		return this.configuration;
	}
}
