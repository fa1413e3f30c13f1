// Stand-in for PlayHaven's Placement: once PlayHaven is configured, preloading fills it with a blank ad.
package com.playhaven.android;

import android.content.Context;

public class Placement {
    private final String placementTag;
    private PlacementListener listener;

    public Placement(String placementTag) {
        this.placementTag = placementTag;
    }

    public String getPlacementTag() {
        return placementTag;
    }

    public void setListener(PlacementListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing and answers at once on the calling thread, where PlayHaven's placement loads
     * its content from the network.
     */
    public void preload(Context context) {
        if (listener == null) {
            return;
        }
        if (PlayHaven.configured) {
            listener.contentLoaded(this);
        } else {
            listener.contentFailed(this, new PlayHavenException("PlayHaven is not configured"));
        }
    }
}
