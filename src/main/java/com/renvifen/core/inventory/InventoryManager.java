/*
 * Keeps one process-wide inventory cache in static fields, loading it lazily from application
 * storage and writing it back after each local change. Local edits go through adjust or
 * setLineItem. Server refreshes go through update, which posts an inventory request whose shared
 * handler rebuilds the "owned" and "gifts" buckets, re-applies pending bonus-roll spending, saves,
 * posts a change event and starts queued content downloads one at a time over Wi-Fi. Credit
 * requests and the batch helper attach the same handler, so their server responses also replace
 * the cache.
 */
package com.renvifen.core.inventory;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.cydero.utils.network.ContentDownloader;
import com.cydero.utils.network.NetworkUtils;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.api.batching.BatchedResponseDto;
import com.renvifen.core.api.batching.BatchedResponseElement;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityCreditRequest;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryGetRequest;
import com.renvifen.core.inventory.api.InventoryGetResponse;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.api.SubscriptionItem;
import com.renvifen.core.inventory.interfaces.InventoryChangeEvent;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.inventory.interfaces.InventoryStoreErrorEvent;
import com.renvifen.core.inventory.interfaces.InventoryUpdateListener;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class InventoryManager {

    //While an inventory request is running, another one is only sent once 2 * MAX_CACHE_AGE has passed since the last
    private static long MAX_CACHE_AGE = TimeUnit.MINUTES.toMillis(5);

    /**
     * Stays null until the first getInventory call, or until a successful response assigns a
     * freshly built inventory.
     */
    private static Inventory inventory;
    /**
     * Epoch milliseconds of the last inventory request sent; it starts at zero, so the age check
     * passes on the first call.
     */
    private static long lastUpdate;
    /**
     * Filled while a response is processed and drained from the front by startDownload, one
     * downloader at a time.
     */
    private static List<ContentDownloader> queue = new ArrayList<>();
    /**
     * Built with a null listener, so failures and errors on this shared handler are not reported
     * to anyone; update, forceUpdate, the credit calls and batchWithInventoryUpdate all use it.
     */
    private static TypedAsyncHttpResponseHandler<InventoryGetResponse> responseHandler = getResponseHandler(null);

    /**
     * Reads storage only while the cache is null; if nothing is stored, an empty inventory is
     * used, so callers never get null.
     */
    public static Inventory getInventory() {
        if(inventory==null) {
            inventory = Application.getStorage().get("inventory_storage_key", InventoryImpl.class);
            if(null==inventory){
                inventory = new InventoryImpl();
            }
        }
        return inventory;
    }

    public static void saveInventory(){
        Application.getStorage().put("inventory_storage_key", inventory);
    }

    public static InventoryLineItem getLineItem(String bucket, CommodityKey key) {
        return getInventory().getItem(bucket, key);
    }

    public static InventoryLineItem getLineItem(CommodityKey key) {
        return getLineItem("owned", key);
    }

    public static List<InventoryLineItem> getLineItemsForCategory(String bucket, CommodityCategoryKey categoryKey) {
        return getInventory().getItems(bucket, categoryKey);
    }

    public static List<InventoryLineItem> getLineItemsForCategory(CommodityCategoryKey categoryKey) {
        return getLineItemsForCategory("owned", categoryKey);
    }

    public static int getQuantity(String bucket, CommodityKey key) {
        return getInventory().getQuantity(bucket, key);
    }

    public static int getQuantity(CommodityKey key) {
        return getQuantity("owned", key);
    }

    /**
     * Changes memory first, then persists, then notifies, so event listeners read a state that has
     * already been saved.
     */
    public static void adjust(String bucket, CommodityKey commodityKey, int quantity) {
        getInventory().adjust(bucket, commodityKey, quantity);
        saveInventory();
        notifyInventoryChanged();
    }

    public static void adjust(CommodityKey commodityKey, int quantity) {
        adjust("owned", commodityKey, quantity);
    }

    public static void add(String bucket, InventoryLineItem item) {
        adjust(bucket, item.getCommodityKey(), item.getQuantity());
    }

    public static void add(InventoryLineItem item) {
        add("owned", item);
    }

    /**
     * Negates the item's quantity, so an item of quantity 3 lowers the bucket by 3.
     */
    public static void subtract(String bucket, InventoryLineItem item) {
        adjust(bucket, item.getCommodityKey(), item.getQuantity() * -1);
    }

    public static void subtract(InventoryLineItem item) {
        subtract("owned", item);
    }

    /**
     * Linear scan of the "owned" bucket by numeric id; when nothing matches, it returns a new line
     * item carrying only that id, which is not stored, so the result is never null.
     */
    @Deprecated
    public static InventoryLineItem getCommodity(int id) {
        for (InventoryLineItem commodity : getInventory().getBucket("owned").values()) {
            if (commodity.getCommodityId() == id) {
                return commodity;
            }
        }

        InventoryLineItem commodity = new InventoryLineItem();
        commodity.setCommodityId(id);

        return commodity;
    }

    public static void update() {
        update(responseHandler, false);
    }

    /**
     * Passes immediate=true, which sends the request even while another inventory request is
     * running and the throttle window has not passed.
     */
    public static void forceUpdate() {
        update(responseHandler, true);
    }

    private static TypedAsyncHttpResponseHandler<InventoryGetResponse> getResponseHandler(final InventoryUpdateListener listener) {
        return new TypedAsyncHttpResponseHandler<InventoryGetResponse>(new TypeToken<APIResponse<InventoryGetResponse>>() {}) {
            @Override
            public void onFailure(APIResponse<InventoryGetResponse> response) {
                if (listener != null) {
                    listener.onUpdateFailure(response.getStatusCode());
                }
            }

            @Override
            public void onSuccess(int statusCode, APIResponse<InventoryGetResponse> content) {
                InventoryGetResponse inventoryResponse = content.getData();
                // A response without data is routed to onFailure with the same content.
                if (inventoryResponse != null) {
                    List<InventoryLineItem> inventory = inventoryResponse.getItems();
                    // Valid subscriptions join the item list, and a quantity of 0 is raised to 1
                    // so the subscription counts as held; this adds to the response's own list.
                    for (SubscriptionItem subscriptionItem : inventoryResponse.getSubscriptions()) {
                        if (subscriptionItem.isValid()) {
                            if (subscriptionItem.getQuantity() == 0)
                                subscriptionItem.setQuantity(1);
                            inventory.add(subscriptionItem);
                        }
                    }
                    // A new inventory is built rather than editing the current one, so anything
                    // missing from the response disappears from the cache.
                    InventoryImpl newInventory = new InventoryImpl();
                    Map<CommodityKey, InventoryLineItem> gifts = newInventory.get("gifts");
                    Map<CommodityKey, InventoryLineItem> inv = newInventory.get("owned");

                    gifts.clear();
                    for (InventoryLineItem item : inventoryResponse.getGifts()) {
                        gifts.put(item.getCommodityKey(), item);
                    }

                    inv.clear();
                    for (InventoryLineItem item : inventory) {
                        // Items without a commodity key are dropped and get no content download
                        // either.
                        if (item.getCommodityKey() != null) {
                            inv.put(item.getCommodityKey(), item);
                            InventoryManager.enqueueContentDownloadIfNecessary(item);
                        }
                    }
                    // The new cache is swapped in before the bonus-roll adjustment, so spending
                    // not yet reported is subtracted from the server's count: 10 from the server
                    // with 3 pending leaves 7.
                    InventoryManager.inventory = newInventory;
                    adjust(CommodityKey.BonusRolls, -GameManager.getPendingSpentBonusRolls());
                    saveInventory();
                    notifyInventoryChanged();

                    // Runs after the loop above has queued every downloader from this response.
                    startDownload();

                    if (listener != null) {
                        listener.onUpdateSuccess();
                    }
                } else {
                    onFailure(content);
                }
            }

            @Override
            public void onError(Throwable exception) {
                if (listener != null) {
                    // Transport errors carry no HTTP status, so the fixed value -100 is passed
                    // instead.
                    listener.onUpdateFailure(-100);
                }
            }
        };
    }

    /**
     * Sends when no inventory request is running, or when more than 10 minutes have passed since
     * the last send, or when immediate. With a request running that was sent 4 minutes ago, the
     * call is skipped; at 11 minutes it is sent again.
     */
    private static void update(TypedAsyncHttpResponseHandler<InventoryGetResponse> responseHandler, boolean immediate) {
        // Returns before lastUpdate is touched, so a later call with credentials is not throttled
        // by this one.
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping inventory update without credentials");
            return;
        }

        InventoryGetRequest request = new InventoryGetRequest();
        if (!APIAsyncClient.isRunning(InventoryGetRequest.class) ||
                (new Date().getTime() - lastUpdate) > MAX_CACHE_AGE * 2 ||
                immediate) {
            // Stamped before the request is started, so calls arriving while it runs see a fresh
            // timestamp.
            lastUpdate = new Date().getTime();

            APIAsyncClient.run(request, responseHandler);
        }
    }

    /**
     * Replaces the whole entry rather than adding quantities; items with a null key are ignored,
     * and unlike adjust this saves without posting a change event.
     */
    public static void setLineItem(String bucket, InventoryLineItem item) {
        if (item.getCommodityKey() != null) {
            getInventory().clobber(bucket, item.getCommodityKey(), item);
            saveInventory();
        }
    }

    public static void setLineItem(InventoryLineItem item) {
        setLineItem("owned", item);
    }

    public static void setGift(InventoryLineItem gift) {
        setLineItem("gifts", gift);
    }

    /**
     * A NoAds subscription counts only while valid, and any other NoAds item counts when its
     * quantity is above zero. A true result calls onRemoveAdsPurchased, while a false one reverses
     * nothing; the change event is posted in both cases.
     */
    public static void notifyInventoryChanged() {
        InventoryLineItem currency = InventoryManager.getLineItem(CommodityKey.NoAds);
        boolean hasAds = false;
        if (null!=currency) {
            if (currency instanceof SubscriptionItem) {
                hasAds = ((SubscriptionItem) currency).isValid();
            } else {
                hasAds = (currency.getQuantity() > 0);
            }
        }

        if(hasAds) {
            Preferences.getInstance().onRemoveAdsPurchased();
        }

        sendInventoryChangeEvent();
    }

    public static void notifyInventoryChangeError() {
        sendInventoryStoreErrorEvent();
    }

    /**
     * Only items for which InventoryUtils returns a downloader are queued.
     */
    private static void enqueueContentDownloadIfNecessary(InventoryLineItem item) {
        ContentDownloader contentDownloader = InventoryUtils.getContentDownloader(item);
        if (null != contentDownloader) {
            queue.add(contentDownloader);
        }
    }

    /**
     * Each finished or failed download calls back into this method, so downloads run one after
     * another until the queue empties. If Wi-Fi is off, the rest stay queued until the next
     * successful inventory response calls this again.
     */
    private static void startDownload() {
        if (!queue.isEmpty() && NetworkUtils.isWifiOn(Application.getContext())) {
            ContentDownloader contentDownloader = queue.remove(0);
            contentDownloader.acquire(new ContentDownloader.ContentDownloadListener() {
                @Override
                public void onFailure() {
                    startDownload();
                }

                @Override
                public void onDownloading() {

                }

                @Override
                public void onReceived(File location) {
                    startDownload();
                }
            });
        }
    }

    private static void sendInventoryChangeEvent() {
        // An anonymous subclass is created because the event type is not instantiated directly.
        InventoryEvent event = new InventoryChangeEvent() {
        };
        Application.getEventBus().post(event);

    }

    private static void sendInventoryStoreErrorEvent() {
        InventoryEvent event = new InventoryStoreErrorEvent() {
        };
        Application.getEventBus().post(event);
    }

    /**
     * Returns a new list, so adding or removing entries leaves the bucket alone, though the line
     * items themselves are the same objects.
     */
    public static List<InventoryLineItem> getLineItems(String bucket) {
        return new ArrayList<>(getInventory().getBucket(bucket).values());
    }

    public static List<InventoryLineItem> getLineItems() {
        return getLineItems("owned");
    }

    /**
     * Unlike requestCredit, nothing is added locally, so the local count only changes if the
     * shared handler receives inventory data and rebuilds the cache.
     */
    public static void facebookCredit() {
        Context context = Application.getContext();
        CommodityCreditRequest request = new CommodityCreditRequest();

        request.setCommodityId(Config.CURRENCY.getCommodityId());
        request.setMemo("NUF Facebook");
        request.setQuantity(context.getResources().getInteger(R.integer.login_facebook_inventory_incentive_quantity));
        request.setLedgerEntryType(Enums.LedgerEntryType.FACEBOOK_CONNECT_BONUS);
        request.setReferenceId("0");

        APIAsyncClient.run(request, responseHandler);
    }

    /**
     * Items are added locally before the server is asked, so the UI updates at once. One item
     * becomes a single request, and several become one chained batch. A null or empty array only
     * logs a warning.
     */
    public static void requestCredit(final String referenceId, final InventoryLineItem... items) {
        if (null == items || items.length == 0) {
            Timber.w("requestCredit called with nothing to credit");
        } else if (items.length == 1) {
            final InventoryLineItem item = items[0];
            InventoryManager.add(item);
            APIAsyncClient.run(InventoryUtils.generateCreditRequestRequest(referenceId, item), responseHandler);
        } else {
            for (InventoryLineItem item : items) {
                InventoryManager.add(item);
            }
            APIAsyncClient.HTTP_CLIENT.enqueue(InventoryUtils.generateBatchedCreditRequestRequest(referenceId, items, responseHandler));
        }
    }

    /**
     * The inventory request is added with the caller's request id as its predecessor. The response
     * order puts the inventory entry first: the comparator ranks it below everything else and ties
     * all other entries, and since Collections.sort is stable, the rest keep the set's iteration
     * order.
     */
    public static BatchedRequest batchWithInventoryUpdate(final APIRequest request) {
        APIRequest inventoryRequest = new InventoryGetRequest().toAPIRequest();
        inventoryRequest.setHttpResponseHandler(responseHandler);

        BatchedRequestDto dto = new BatchedRequestDto();
        final UUID previousId = dto.addRequest(request);
        final UUID inventoryId = dto.addRequest(previousId, inventoryRequest);

        return new BatchedRequest(dto) {
            @Override
            protected Iterable<Map.Entry<UUID, BatchedResponseElement>> getResponseIterable(BatchedResponseDto responses) {
                Set<Map.Entry<UUID, BatchedResponseElement>> entrySet = responses.getResponses().entrySet();
                List<Map.Entry<UUID, BatchedResponseElement>> entryList = new ArrayList<>(entrySet);

                Collections.sort(entryList, new Comparator<Map.Entry<UUID, BatchedResponseElement>>() {
                    @Override
                    public int compare(Map.Entry<UUID, BatchedResponseElement> lhs, Map.Entry<UUID, BatchedResponseElement> rhs) {
                        UUID lhsId = lhs.getKey();
                        UUID rhsId = rhs.getKey();

                        if (lhsId.equals(inventoryId)) {
                            return -1;
                        } else if (rhsId.equals(inventoryId)) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                return entryList;
            }
        };
    }
}
