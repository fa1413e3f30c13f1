package com.renvifen.core.inventory.metadata;

import com.google.gson.annotations.Expose;

/**
 * The part of an item's metadata pointing at content to download for it.
 */
public class GenericDownloadableMetadata {
    @Expose
    private String contentUrl;

    /**
     * True when the metadata names any content.
     */
    public boolean exists() {
        return contentUrl != null && contentUrl.length() > 0;
    }

    /**
     * True when the content lives on a server rather than in the app.
     */
    public boolean isRemote() {
        return contentUrl.startsWith("http://") || contentUrl.startsWith("https://");
    }

    public String getContentUrl() {
        return contentUrl;
    }
}
