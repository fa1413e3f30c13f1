// Stand-in for Facebook SDK 3's FacebookException: an SDK operation failed.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
