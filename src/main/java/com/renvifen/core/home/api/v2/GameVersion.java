package com.renvifen.core.home.api.v2;

import com.google.gson.annotations.Expose;

/**
 * A game the device already holds and the version it holds, so the server sends only what changed.
 */
public class GameVersion {
    @Expose
    private String gameId;
    @Expose
    private long version;

    public GameVersion(String gameId, long version) {
        this.gameId = gameId;
        this.version = version;
    }
}
