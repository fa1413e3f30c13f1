/*
 * Static helpers for invites: whether the device can send SMS, and looking up a phone contact's
 * email address in the Android contacts provider.
 */
package com.renvifen.core.invite;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.renvifen.core.Application;
import com.renvifen.core.invite.contacts.PhoneContact;
import com.renvifen.core.util.Preferences;

public class InviteHelper {
    public static boolean canSendSMS() {
        return Preferences.hasTelephony();
    }

    /**
     * Stores the address from the first Email row whose CONTACT_ID equals contact.getId(); if
     * there is no row or the cursor is null, the contact's email is left unchanged.
     */
    public static void findEmail(PhoneContact contact) {
        Cursor cur = Application.getContext().getContentResolver().query(
            ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] {
            ContactsContract.CommonDataKinds.Email.DATA1
        }, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contact.getId(), null, null);

        if (cur != null) {
            cur.moveToFirst();

            if (!cur.isAfterLast()) {
                contact.setEmail(cur.getString(0));
            }
            cur.close();
        }
    }
}
