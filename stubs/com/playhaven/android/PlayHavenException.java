// Stand-in for PlayHaven's PlayHavenException: a PlayHaven call failed.
package com.playhaven.android;

public class PlayHavenException extends Exception {
    public PlayHavenException(String message) {
        super(message);
    }
}
