/*
 * Carries a local notification's start time, repeat interval, repeat count and Android alert title
 * and body as Gson-exposed fields, with read-only getters.
 */
package com.renvifen.core.notification.model;

import com.google.gson.annotations.Expose;
import com.renvifen.core.util.Duration;

public class LocalNotificationConfigDto {
	private static final String TAG = LocalNotificationConfigDto.class.getCanonicalName();

	@Expose protected Duration initialTime;
	@Expose protected Duration repeatDuration;
	@Expose protected int repeatCount;
	@Expose protected String androidAlertTitle;
	@Expose protected String androidAlertBody;

	/**
	 * True only when the start time, interval, title and body are all non-null; repeatCount is not
	 * checked, so zero passes.
	 */
	public boolean isValid() {
		return this.initialTime != null
				&& this.repeatDuration != null
				&& this.androidAlertBody != null
				&& this.androidAlertTitle != null;
	}

	public Duration getInitialTime() {
		return this.initialTime;
	}

	public Duration getRepeatDuration() {
		return this.repeatDuration;
	}

	public int getRepeatCount() {
		return this.repeatCount;
	}

	public String getAndroidAlertTitle() { return this.androidAlertTitle; }
	public String getAndroidAlertBody() {
		return this.androidAlertBody;
	}
}
