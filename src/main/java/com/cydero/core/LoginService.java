package com.cydero.core;

/**
 * Login notifications on the app's event bus.
 */
public class LoginService {

    /**
     * Posted once a login has finished, with the session it opened.
     */
    public static class LoginCompleteEvent {
        public final String sessionToken;
        public final long userId;
        public final String accessToken;

        public LoginCompleteEvent(String sessionToken, long userId, String accessToken) {
            this.sessionToken = sessionToken;
            this.userId = userId;
            this.accessToken = accessToken;
        }
    }
}
