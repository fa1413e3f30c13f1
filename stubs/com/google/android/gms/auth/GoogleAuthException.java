// Stand-in for Google Play services' GoogleAuthException: a token could not be issued.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
