/*
 * Serializable record of one sent invitation, holding only its sent date, which InviteHistory
 * counts against.
 */
package com.renvifen.core.invite.contacts;

import java.io.Serializable;
import java.util.Date;

public class InvitationEvent implements Serializable {
	@SuppressWarnings("unused")
	private static final String TAG = InvitationEvent.class.getCanonicalName();

	private Date sentDate;

	public Date getSentDate() { return sentDate; }
}
