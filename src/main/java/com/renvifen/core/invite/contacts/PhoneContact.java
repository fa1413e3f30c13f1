/*
 * Serializable address-book contact with a name, number, id, email and picture URL, all read-only
 * except the email. Equality and hash use only id and name, so entries that differ only in number
 * or email count as the same contact.
 */
package com.renvifen.core.invite.contacts;

import java.io.Serializable;

public class PhoneContact implements Contact, Serializable {
    private String name;
    private String number;
    private long id;
    private String homeEmail;
    private String pictureUrl;

    @Override
    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }

    public long getId() {
        return id;
    }

    public String getEmail() {
        return homeEmail;
    }

    public void setEmail(String email) {
        this.homeEmail = email;
    }

    @Override
    public boolean equals(Object another) {
        if (this == another) {
            return true;
        }
        if (another == null || getClass() != another.getClass()) {
            return false;
        }

        PhoneContact that = (PhoneContact) another;
        // name must be non-null on this side, because it is dereferenced directly here and in
        // hashCode.
        return ((id == that.id) && name.equals(that.name));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + name.hashCode();
        return result;
    }

}
