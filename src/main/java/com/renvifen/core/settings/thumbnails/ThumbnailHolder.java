package com.renvifen.core.settings.thumbnails;

/**
 * Something shown as a thumbnail in a picker, such as a photo album or a photo.
 */
public interface ThumbnailHolder {

    /**
     * The thumbnail image's URL.
     */
    String getThumbnail();

    /**
     * When the item last changed, in milliseconds since the epoch; 0 when unknown.
     */
    long getUpdatedTime();
}
