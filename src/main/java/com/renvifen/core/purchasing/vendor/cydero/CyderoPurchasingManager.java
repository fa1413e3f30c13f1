/*
 * Handles purchases settled through the Cydero back end instead of a device store. initialize
 * keeps the listener, asks StoreHelper for commodities to cache, then reports initialization;
 * onPurchase sends an internal purchase request whose response reaches v3PurchaseListener, which
 * writes the returned inventory into InventoryManager and passes the purchases to the listener.
 * Destroy, crediting and restoring do nothing here.
 */
package com.renvifen.core.purchasing.vendor.cydero;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.V3InternalPurchaseCreateRequest;
import com.renvifen.core.purchasing.api.v3.V3PurchaseCreateResponse;

import java.util.ArrayList;
import java.util.List;

public class CyderoPurchasingManager extends GenericPurchasingManager {
    private static final String TAG = CyderoPurchasingManager.class.getCanonicalName();

    /**
     * Replaced whole whenever StoreHelper delivers items; until then it is the empty starting
     * list.
     */
    private List<StoreCommodity> commodityList = new ArrayList<>();
    private GenericPurchasingListener purchasingListener;

    @Override
    public void initialize(Activity parent, OnActivityResultObservable observable, GenericPurchasingListener listener) {
        purchasingListener = listener;
        StoreHelper.getItems(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
                CyderoPurchasingManager.this.commodityList = commodityList;
            }
        });
        // The initialized callback fires straight after the item request is issued, whether or not
        // commodityList has been filled.
        if(onInitializedListener != null) {
            onInitializedListener.onInitialized(this);
        }
    }

    @Override
    protected void onPurchase(StoreCommodity commodity) {
        // The loop walks a copy, so changes to the cached list's contents cannot disturb it.
        List<StoreCommodity> localItems = new ArrayList<>();
        localItems.addAll(commodityList);
        String sku = commodity.getSku();
        // The match test reads only the commodity passed in, so the break means at most one
        // request is sent, and none when the cached list is empty.
        for (StoreCommodity local: localItems) {
            String iapSku = commodity.getIapSku();
            if (iapSku.equals(sku)) {
                String notes = String.format("Purchasing %s price %s quantity %d id = %s", sku, commodity.getPrice() + "", commodity.getQuantity(), commodity.getDenominationCommodityKey());
                V3InternalPurchaseCreateRequest purchaseCreateRequest = new V3InternalPurchaseCreateRequest(commodity.getCommodityPriceId(), notes);
                APIAsyncClient.run(purchaseCreateRequest, v3PurchaseListener);
                break;
            }
        }
    }

    @Override
    public void destroy() {
    }

    @Override
    protected void onPurchaseCredited(String receipt, List<StoreCommodity> commodities) {
    }

    @Override
    public void restorePurchases() {
    }

    private TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse> v3PurchaseListener = new TypedAsyncHttpResponseHandler<V3PurchaseCreateResponse>(new TypeToken<APIResponse<V3PurchaseCreateResponse>>() {
    }) {
        @Override
        public void onFailure(APIResponse<V3PurchaseCreateResponse> error) {
            // A response carrying an error object passes its code and message on; a null response
            // or one without an error falls back to the argument-less onError.
            if (error != null && error.getError() != null) {
                purchasingListener.onError(error.getError().getCode(), error.getError().getMessage());
            } else {
                purchasingListener.onError();
            }
        }

        @Override
        public void onSuccess(APIResponse<V3PurchaseCreateResponse> content) {
            // Every returned line item is stored first, and a single change notification follows
            // all of the writes.
            for (InventoryLineItem inventoryLineItem : content.getData().getInventory()) {
                InventoryManager.setLineItem(inventoryLineItem);
            }

            InventoryManager.notifyInventoryChanged();
            purchasingListener.onSuccess(content.getData().getPurchases());
        }

        @Override
        public void onError(Throwable error) {
            purchasingListener.onError();
        }
    };
}
