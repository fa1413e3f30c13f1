/*
 * Extends Contact with one more accessor, getFacebookIdOrToken, which returns a string.
 */
package com.renvifen.core.invite.api.v2;

import com.renvifen.core.invite.contacts.Contact;

public interface FBContact extends Contact {

    String getFacebookIdOrToken();
}
