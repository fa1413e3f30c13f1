/*
 * List of sent invitations that counts those inside a recent window; the factory returns the
 * stored SMS history for SMS and null for any other type.
 */
package com.renvifen.core.invite.contacts;

import com.renvifen.core.invite.api.v3.Incentive;
import com.renvifen.core.util.Duration;

import java.util.ArrayList;
import java.util.Date;

public abstract class InviteHistory extends ArrayList<InvitationEvent> {
	@SuppressWarnings("unused")
	private static final String TAG = InviteHistory.class.getCanonicalName();

	public static InviteHistory getHistoryForIncentiveType(Incentive.IncentiveType incentiveType) {
		switch (incentiveType) {
			case SMS:
				return SmsInviteHistory.getInviteHistory();
			default:
				return null;
		}
	}

	public int getCount(Duration duration) {
		int count = 0;
		Date before = new Date(System.currentTimeMillis() - duration.getDurationInMs());
		boolean started = false;

		for (InvitationEvent invitationEvent : this) {
			// Once one event is newer than the cutoff, every later event counts without a date
			// check, so the list must be oldest first; with a one-hour window and events 3h, 30m
			// and 10m old, the count is 2.
			if (started || invitationEvent.getSentDate().after(before)) {
				started = true;
				count++;
			}
		}

		return count;
	}
}
