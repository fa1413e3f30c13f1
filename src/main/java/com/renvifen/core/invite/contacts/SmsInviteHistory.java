/*
 * Loads the SMS invite history from app storage, keyed by this class's canonical name in TAG, or
 * returns a new empty history when nothing is stored.
 */
package com.renvifen.core.invite.contacts;

import com.renvifen.core.Application;

public class SmsInviteHistory extends InviteHistory {
	private static final String TAG = SmsInviteHistory.class.getCanonicalName();

	public static SmsInviteHistory getInviteHistory() {
		SmsInviteHistory smsInviteHistory = Application.getStorage().get(TAG, SmsInviteHistory.class);

		if (smsInviteHistory == null) smsInviteHistory = new SmsInviteHistory();

		return smsInviteHistory;
	}
}
