/*
 * Builds a ContentDownloader for a content URL, bound to the application context and to the app's
 * download dialog title and cancellation strings.
 */
package com.renvifen.core.util;

import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.yahtzee.R;

public class ContentDownloaderFactory {

    public static ContentDownloader contentDownloader(String contentUrl) {
        return new ContentDownloader(Application.getContext(), contentUrl, R.string.flow_downloading_progress_dialog_title,
                R.string.download_canceled);
    }
}
