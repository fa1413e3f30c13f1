package com.renvifen.core.settings.thumbnails;

import java.util.List;

/**
 * Receives a list of thumbnails loaded in the background.
 */
public interface ThumbnailsListener {

    void onSuccess(List<? extends ThumbnailHolder> thumbnails);

    void onFailed();
}
