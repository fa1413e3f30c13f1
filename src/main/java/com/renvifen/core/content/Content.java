package com.renvifen.core.content;

import android.app.Activity;

import com.renvifen.core.Application;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.content.api.v4.ContentGetResponse;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.Preferences;

import java.io.File;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * A static facade over one lazily created ContentManager. The subclass it builds posts a
 * ContentUpdatedEvent whenever a content list arrives. It posts a ContentDownloadedEvent only when
 * a download actually fetched data. Creating the manager also registers a subscriber that
 * refetches the content list after an account switch. update throttles list fetches to one per
 * five minutes unless forced or nothing is cached, and skips them entirely without credentials.
 */
public class Content {

    private static final long CACHE_REFRESH_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    private static ContentManager manager;

    private static ContentManager getManager() {
        if (manager == null) {
            manager = new ContentManager() {
                @Override
                protected void onContentListUpdated(ContentGetResponse data) {
                    Application.getEventBus().post(new ContentUpdatedEvent(data));
                }

                @Override
                protected void onReceived(ContentDto dto, File directory, boolean wasAlreadyDownloaded) {
                    // Content that was already on the device produces no event; only fresh
                    // downloads are announced.
                    if (!wasAlreadyDownloaded)
                        Application.getEventBus().post(new ContentDownloadedEvent(dto, directory));
                }
            };
            // Runs only on the call that creates the manager, so the subscriber is registered
            // alongside it rather than on every lookup.
            Application.getEventBus().register(new AccountSwitchSubscriber());
        }
        return manager;
    }

    /** Public, since the event bus calls it by reflection and the JVM checks the class's access. */
    public static class AccountSwitchSubscriber {
        public void onEvent(FacebookConnectHelper.AccountSwitchEvent event) {
            // The new account may see a different list, so the list is refetched regardless of the
            // update throttle.
            getManager().fetchContentList();
        }
    }

    public static boolean hasContent(CommodityKey key) {
        return getManager().hasContent(key);
    }

    /**
     * Starts at 0, so the first update call always passes the interval check.
     */
    private static long lastUpdate;

    public static void update() {
        update(false);
    }

    public static void update(boolean force) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping content update without credentials");
            return;
        }
        // Example: after a fetch at minute 0, a call at minute 3 with a cached response and force
        // false is skipped, while one at minute 6 fetches. lastUpdate is set when the request
        // starts, not when it completes.
        if (System.currentTimeMillis() - lastUpdate > CACHE_REFRESH_INTERVAL || getManager().getCachedResponse() == null || force) {
            lastUpdate = System.currentTimeMillis();
            getManager().fetchContentList();
        }
    }

    public static boolean isContentDownloaded(CommodityKey key) {
        return getManager().isContentDownloaded(key);
    }

    public static ContentDto getContentDto(CommodityKey key) {
        return getManager().getContentDto(key);
    }

    public static void acquire(CommodityKey key, boolean wifiOnly, boolean display, Activity activity, ContentManager.ContentListener listener) {
        getManager().acquire(key, wifiOnly, display, activity, listener);
    }

    public static File getContent(CommodityKey commodityKey) {
        return getManager().getContent(commodityKey);
    }

    /**
     * Carries the freshly received list; posted for every successful fetch, even when the version
     * is unchanged.
     */
    public static class ContentUpdatedEvent {
        private final ContentGetResponse response;

        public ContentUpdatedEvent(ContentGetResponse data) {
            this.response = data;
        }
    }

    /**
     * Carries the item's DTO and the directory its content was downloaded to.
     */
    public static class ContentDownloadedEvent {

        private final ContentDto dto;
        private final File directory;

        public ContentDownloadedEvent(ContentDto dto, File directory) {
            this.dto = dto;
            this.directory = directory;
        }
    }
}
