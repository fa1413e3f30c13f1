// Stand-in for PlayHaven (interstitial ads): keeps the configuration and the listeners that hear
// about every placement's content; nothing is fetched.
package com.playhaven.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PlayHaven {
    static boolean configured;
    private static final List<PlacementListener> listeners = new ArrayList<>();

    public static void configure(Context context, String token, String secret) throws PlayHavenException {
        if (token == null || token.isEmpty() || secret == null || secret.isEmpty()) {
            throw new PlayHavenException("PlayHaven token and secret are required");
        }
        configured = true;
    }

    public static void registerPlacementListener(PlacementListener listener) {
        listeners.add(listener);
    }

    public static void unRegisterPlacementListener(PlacementListener listener) {
        listeners.remove(listener);
    }

    /** The registered listeners, copied so that one may unregister itself while being told. */
    public static List<PlacementListener> getPlacementListeners() {
        return new ArrayList<>(listeners);
    }
}
