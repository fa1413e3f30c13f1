package com.renvifen.core.content;

import android.app.Activity;
import android.content.DialogInterface;

import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.content.api.v4.ContentGetRequest;
import com.renvifen.core.content.api.v4.ContentGetResponse;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Tracks downloadable content through a server content list cached in application storage under
 * "cached_response". It downloads, looks up and deletes files through per-URL ContentDownloaders.
 * fetchContentList sends the cached version; when the server returns a different one, it deletes
 * files whose URL changed or disappeared and stores the new list. acquire finds the item's DTO,
 * enforces the Wi-Fi rule (optionally asking the user), refuses URLs already downloading, and
 * starts the download. The download uses a wrapped listener that clears the in-flight mark and
 * forwards callbacks. Subclasses hook onContentListUpdated and onReceived.
 */
public class ContentManager {

    /**
     * URLs whose download has started but not yet succeeded or failed. Because it is keyed by URL,
     * two items sharing a URL count as one download.
     */
    private Set<String> inFlight = new HashSet<>();


    public boolean hasContent(CommodityKey key) {
        return getContentDto(key) != null;
    }

    public boolean isContentDownloaded(CommodityKey key) {
        ContentDto dto = getContentDto(key);
        // An item missing from the cached list is reported as not downloaded, without creating a
        // downloader.
        return dto == null ? false : ContentDownloaderFactory.contentDownloader(dto.getUrl()).isAcquired();
    }

    public ContentDto getContentDto(CommodityKey key) {
        ContentGetResponse cachedResponse = getCachedResponse();
        return cachedResponse != null ? cachedResponse.getContentDto(key) : null;
    }

    public ContentGetResponse getCachedResponse() {
        return Application.getStorage().get("cached_response", ContentGetResponse.class);
    }

    public void fetchContentList() {
        final ContentGetResponse cached = getCachedResponse();
        // A null version means nothing is cached yet.
        final String version = cached != null ? cached.getVersion() : null;
        APIAsyncClient.run(new ContentGetRequest(version), new TypedAsyncHttpResponseHandler<ContentGetResponse>(ContentGetResponse.TYPE) {
            @Override
            public void onSuccess(int statusCode, APIResponse<ContentGetResponse> content) {
                // Deleting needs both lists, so it runs only when an older list exists and its
                // version differs from the new one.
                if (version != null && !content.getData().getVersion().equals(version)) {
                    deleteChangedAssets(cached, content.getData());
                }
                // With an unchanged version the stored object is kept as is, but
                // onContentListUpdated below still runs.
                if (version == null || !content.getData().getVersion().equals(version)) {
                    Application.getStorage().put("cached_response", (Serializable) content.getData());
                }
                onContentListUpdated(content.getData());
            }
        });
    }


    /**
     * Subclasses may override this to receive notifications whenever the list of downloadable content changes. Note that this
     * is called *every time* an updated content response is downloaded from the server, even if the assets are the same as
     * we've downloaded before.
     * @param data
     */
    protected void onContentListUpdated(ContentGetResponse data) {
        // Default impl does nothing
    }


    public enum Reason {NO_CONTENT, NETWORK_FAILURE, DOWNLOAD_ALREADY_IN_PROGRESS, NOT_ON_WIFI, USER_ABORTED}


    /**
     * Callbacks for one acquire call. onFailure reports why no file will arrive; onReceived gives
     * the content file.
     */
    public interface ContentListener {
        public void onDownloading();
        public void onReceived(File dir);
        public void onFailure(Reason code);
    }


    /**
     * When the item is not in the cached list, the listener gets NO_CONTENT and nothing is
     * downloaded.
     */
    public void acquire(CommodityKey key, boolean wifiOnly, boolean display, Activity activity, ContentListener listener) {
        ContentDto dto = getContentDto(key);
        if (dto != null) {
            downloadContent(dto, wifiOnly, display, activity, listener);
        } else {
            if (listener != null) listener.onFailure(Reason.NO_CONTENT);
        }
    }


    private void downloadContent(final ContentDto dto, boolean wifiOnly, final boolean display, final Activity activity, final ContentListener listener) {
        // The Wi-Fi rule applies only when wifiOnly is set; otherwise the download starts straight
        // away.
        if (!Utils.onWifi() && wifiOnly) {
            if (display && activity != null) {
                new AlertDialogBuilder(activity).setTitle(R.string.flow_downloading_prompt_mobile_data_title)
                    .setMessage(R.string.flow_downloading_prompt_mobile_data_message)
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming skips the Wi-Fi check by calling the four-argument
                            // overload, and the true passed here is its display flag.
                            downloadContent(dto, true, activity, listener);
                        }
                    }).setNegativeButton(R.string.cancel, null).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the prompt is reported as USER_ABORTED, so the caller
                            // still gets an outcome.
                            if (listener != null) listener.onFailure(Reason.USER_ABORTED);
                        }
                    }).show();
            } else {
                // With nothing to show a prompt on, the Wi-Fi rule fails at once with NOT_ON_WIFI.
                if (listener != null) listener.onFailure(Reason.NOT_ON_WIFI);
            }

            return;
        }
        downloadContent(dto, display, activity, listener);
    }


    private void downloadContent(ContentDto dto, boolean display, final Activity activity, ContentListener listener) {
        // A second request for a running URL gets DOWNLOAD_ALREADY_IN_PROGRESS and receives none
        // of the running download's callbacks.
        if (inFlight(dto)) {
            if (listener != null) listener.onFailure(Reason.DOWNLOAD_ALREADY_IN_PROGRESS);
            return;
        }
        ContentDownloader downloader = ContentDownloaderFactory.contentDownloader(dto.getUrl());
        if (display && activity != null) {
            downloader.withProgressDialog(activity, new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {

                }
            });
        }
        // Marked before acquire so that a callback fired during acquire removes the mark after it
        // was added, rather than leaving it behind.
        inFlight.add(dto.getUrl());
        downloader.acquire(wrapListener(dto, listener));
    }


    private boolean inFlight(ContentDto dto) {
        return inFlight.contains(dto.getUrl());
    }


    private ContentDownloader.ContentDownloadListener wrapListener(final ContentDto dto, final ContentListener listener) {
        return new ContentDownloader.ContentDownloadListener() {
            public void onFailure() {
                inFlight.remove(dto.getUrl());
                if (listener != null) listener.onFailure(Reason.NETWORK_FAILURE);
            }

            // Starts true and turns false only when onDownloading fires, so a file returned
            // without a download counts as already present.
            public boolean wasAlreadyDownloaded = true;

            public void onDownloading() {
                wasAlreadyDownloaded = false;
                if (listener != null) listener.onDownloading();
            }

            public void onReceived(File file) {
                // The mark is cleared before listeners run, so a callback may start a new acquire
                // of the same URL.
                inFlight.remove(dto.getUrl());
                ContentManager.this.onReceived(dto, file, wasAlreadyDownloaded);
                if (listener != null) listener.onReceived(file);
            }
        };
    }


    /**
     * Subclasses may override this to be called when a content download completes.
     * @param dto the content DTO that was downloaded
     * @param directory the directory where the content was downloaded to
     * @param wasAlreadyDownloaded true if the content was already on the device
     */
    protected void onReceived(ContentDto dto, File directory, boolean wasAlreadyDownloaded) {
        // Default impl does nothing
    }

    /**
     * Example: if item A moves from URL u1 to u2, u1's files are removed. If item B is missing
     * from the new list, its files are removed too. Items whose URL is unchanged keep their files.
     */
    private void deleteChangedAssets(ContentGetResponse old, ContentGetResponse updated) {
        for (ContentDto dto : old.getContent()) {
            ContentDto updatedContentDto = updated.getContentDto(dto.getItem());
            if (updatedContentDto == null || !updatedContentDto.getUrl().equals(dto.getUrl())) {
                deleteContentFrom(dto.getUrl());
            }
        }
    }


    private void deleteContentFrom(String url) {
        ContentDownloaderFactory.contentDownloader(url).remove();
    }

    public File getContent(CommodityKey commodityKey) {
        ContentDto dto = getContentDto(commodityKey);
        // Returns null for items missing from the cached list; otherwise it returns whatever the
        // URL's downloader holds.
        return dto == null ? null : ContentDownloaderFactory.contentDownloader(dto.getUrl()).get();
    }

}
