/*
 * Contract for a sign-in provider, with its callback types and the credentials it yields. login
 * takes an activity that can also route activity results, so a provider can start its own sign-in
 * screens and receive their outcome. The outcome then reaches the caller through one of the
 * listeners. logout, getCredentials and isAuthenticated handle the signed-in state afterwards.
 */
package com.cydero.services.auth;

import android.app.Activity;

import com.cydero.services.util.OnActivityResultObservable;

/**
 * A sign-in provider. login reports through exactly one of the three listeners.
 */
public interface Authentication {
    /**
     * The intersection type means the argument must both extend Activity and implement
     * OnActivityResultObservable, so that a provider can register for results under its own
     * request codes.
     */
    public <T extends Activity & OnActivityResultObservable> void login(T activity,
                                                                        OnAuthenticationSuccessListener onSuccess,
                                                                        OnAuthenticationFailureListener onFailure,
                                                                        OnAuthenticationCancelledListener onCancel);

    public void logout();

    public Credentials getCredentials();

    public boolean isAuthenticated();

    /**
     * Names the service that issued a Credentials object.
     */
    public enum Provider {Facebook, Google}

    public interface OnAuthenticationSuccessListener {
        public void onAuthenticationSuccess(Credentials credentials);
    }

    public interface OnAuthenticationFailureListener {
        /**
         * The failure carries only a message string, not an exception.
         */
        public void onAuthenticationFailure(String message);
    }

    public interface OnAuthenticationCancelledListener {
        /**
         * Cancellation carries no details, so callers can only tell that it happened.
         */
        public void onAuthenticationCancelled();
    }

    /**
     * What a provider returns on sign-in: the provider, its token and, where it gives them, the
     * user's id, e-mail, name and gender.
     */
    public class Credentials {
        /**
         * Every field starts as null and is filled through setters. Any value a provider does not
         * supply stays null, so readers must allow for that.
         */
        private Provider provider;
        private String token;
        private String userId;
        private String email;
        private String name;
        private String gender;

        public Provider getProvider() {
            return provider;
        }

        public void setProvider(Provider provider) {
            this.provider = provider;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }
    }
}
