/*
 * Gson model of a reply that maps identities to accounts: a list of IdentifiedIdentity entries,
 * each pairing a typed identifier with the users linked to it. Identity holds the type and
 * identifier and compares by value, and IdentifiedIdentity adds the user list.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.home.api.v3.User;

import java.util.ArrayList;
import java.util.List;

public class IdentityPostResponse {
    @Expose
    private ArrayList<IdentifiedIdentity> identities;

    public List<IdentifiedIdentity> getIdentities() {
        return identities;
    }

    public enum IdentityType {
        /**
         * Each constant is read from a JSON string equal to its own name.
         */
        @SerializedName("FacebookUserId")
        FacebookUserId,
        @SerializedName("EmailAddress")
        EmailAddress,
        @SerializedName("PhoneNumber")
        PhoneNumber
    }

    public static class Identity {
        @Expose
        private IdentityType type;

        @Expose
        private String identifier;

        @SuppressWarnings("UnusedDeclaration") // required by Gson
        public Identity() {
            this(null, null);
        }

        public Identity(IdentityType type, String identifier) {
            this.type = type;
            this.identifier = identifier;
        }

        /**
         * @return the identifier if this is an email address identity, otherwise null
         */
        public String getEmail() {
            return (type == IdentityType.EmailAddress) ? identifier : null;
        }

        @Override
        public boolean equals(Object other) {
            if (other instanceof Identity) {
                // Two identities are equal only when both identifier and type match; any
                // non-Identity argument, including null, gives false.
                return ((Identity)other).identifier.equals(identifier) &&
                        ((Identity)other).type.equals(type);
            } else return false;
        }

        @Override
        public int hashCode() {
            String combined = identifier + type.toString();
            return combined.hashCode();
        }
    }

    public static class IdentifiedIdentity extends Identity {
        @Expose
        private ArrayList<User> users;

        public List<User> getUsers() {
            return users;
        }
    }

}
