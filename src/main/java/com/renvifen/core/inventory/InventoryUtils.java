/*
 * Helpers for the inventory manager. They decide whether an item's downloadable content should be
 * prefetched, delete downloaded content after a confirm dialog, and turn line items into single or
 * chained commodity credit requests. In a chain, each request follows the one before it, and only
 * the last one carries the caller's response handler.
 */
package com.renvifen.core.inventory;

import android.content.Context;
import android.content.DialogInterface;

import com.cydero.io.FileUtils;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.inventory.api.CommodityCreditRequest;
import com.renvifen.core.inventory.api.InventoryGetResponse;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.interfaces.OnAssetsCleanedListener;
import com.renvifen.core.inventory.metadata.GenericDownloadableMetadata;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.config.Flags;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class InventoryUtils {

    /**
     * Returns null unless content was never deleted, the predownloading setting is on, and the
     * item's metadata exists and is remote. Once cleanAllDownloads sets the deleted flag,
     * prefetching stays off.
     */
    static ContentDownloader getContentDownloader(final InventoryLineItem lineItem) {
        ContentDownloader contentDownloader = null;
        final GenericDownloadableMetadata metadata = lineItem.getMetadataAs(GenericDownloadableMetadata.class);

        if (!Flags.getFlag(R.bool.has_deleted_content)
                && Settings.getMutableBoolean(R.bool.predownloading_enabled)
                && null != metadata
                && metadata.exists()
                && metadata.isRemote()) {

            contentDownloader = ContentDownloaderFactory.contentDownloader(metadata.getContentUrl());
            // The downloader is configured with SHA-1 as its hashing function.
            contentDownloader.withHashingFunction(ContentDownloader.HashingFunction.SHA_1);
        }

        return contentDownloader;
    }

    public static void cleanAllDownloads() {
        try {
            // The flag is set before deletion, so prefetching is switched off even if the delete
            // below throws.
            Flags.setFlag(R.bool.has_deleted_content, true);

            File downloadsDir = new File(Application.getContext().getFilesDir(), "unzipped");
            FileUtils.delete(downloadsDir);
        } catch (IOException e) {
            // An IOException is only logged, and the deleted flag stays set.
            Timber.e(e, "IO exception");
        }
    }

    public static void promptToCleanAllDownloads(final Context context, final OnAssetsCleanedListener listener) {
        new AlertDialogBuilder(context)
                .setTitle(R.string.settings_preference_delete_downlaoded_assets_title)
                .setMessage(R.string.settings_prompt_delete_downloaded_assets)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleans, then tells the listener if one was given; the cancel button has
                        // no listener, so nothing is deleted.
                        InventoryUtils.cleanAllDownloads();
                        if (null != listener) {
                            listener.onAssetsCleaned();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static APIRequest generateCreditRequestRequest(final String referenceId, final InventoryLineItem item) {
        final CommodityCreditRequest request = new CommodityCreditRequest();
        final int commodityId = item.getCommodityId();

        // An id of 0 is treated as unset, so the request is then identified by its commodity key
        // alone.
        if (0 != commodityId) {
            request.setCommodityId(commodityId);
        }
        request.setMemo(item.getMemo());
        request.setQuantity(item.getQuantity());
        request.setCommodityKey(item.getCommodityKey());
        // The sign picks the ledger type: 5 gives IN_GAME_BONUS, while -2 or 0 gives IN_GAME_USE.
        request.setLedgerEntryType((item.getQuantity() > 0) ? Enums.LedgerEntryType.IN_GAME_BONUS : Enums.LedgerEntryType.IN_GAME_USE);
        request.setReferenceId(referenceId);

        return request.toAPIRequest();
    }

    public static BatchedRequest generateBatchedCreditRequestRequest(final String referenceId, final InventoryLineItem[] items, final TypedAsyncHttpResponseHandler<InventoryGetResponse> handler) {
        BatchedRequestDto requestDto = new BatchedRequestDto();
        UUID previousId = null;
        List<APIRequest> requests = new ArrayList<>();

        for (InventoryLineItem item : items) {
            // Zero-quantity items are dropped from the batch, but requestCredit has already
            // applied them locally.
            if (item.getQuantity() != 0) {
                requests.add(generateCreditRequestRequest(referenceId, item));
            }
        }

        for (APIRequest request : requests) {
            // Every request starts with the default handler and is chained after the one before
            // it. Giving only the last request the caller's handler means the inventory handler
            // processes one response per batch.
            request.setHttpResponseHandler(DefaultHttpResponseHandler.INSTANCE);
            if (previousId == null) {
                previousId = requestDto.addRequest(request);
            } else {
                previousId = requestDto.addRequest(previousId, request);
            }
        }
        if (requests.size() != 0) {
            // With quantities 2, 0 and -1, there are two requests: the second follows the first
            // and gets the handler. If every quantity is zero, the batch is returned empty.
            requests.get(requests.size() - 1).setHttpResponseHandler(handler);
        }
        return new BatchedRequest(requestDto);
    }
}
