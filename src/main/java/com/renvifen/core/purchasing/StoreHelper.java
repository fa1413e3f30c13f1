/*
 * Keeps a process-wide, static cache of store commodities fetched from the product-list API.
 * getItems returns cached data when it is under two minutes old and a listener is given. Otherwise
 * it starts an asynchronous request, flattens the response's price categories into the shared list
 * and notifies the listener. After that it posts a StoreOnSaleEvent. isAnythingOnSale and
 * getCommodities read the same list, so their answers reflect the most recent successful load.
 */
package com.renvifen.core.purchasing;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.home.gamelist.StoreOnSaleEvent;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.v3.ProductListGetRequest;
import com.renvifen.core.purchasing.api.v3.ProductListGetResponse;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class StoreHelper {
    /**
     * A single list instance that is cleared and refilled in place, so references returned earlier
     * by getCommodities see each reload.
     */
    private static List<StoreCommodity> commodityList = new ArrayList<>();
    /**
     * Set only after a successful, non-empty parse; it drives the two-minute freshness check.
     */
    private static Date cacheDate;
    private static String header;
    private static String subheader;

    public static boolean isAnythingOnSale() {
        if (commodityList != null) {
            for (StoreCommodity storeCommodity : commodityList) {
                if (storeCommodity.isOnSale()) {
                    return true;
                }
            }
            return false;
        } else {
            // If we don't have the list populated then go get it now.
            getItems(new StoreListener() {
                @Override
                public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {}
            });
            return false;
        }
    }

    public static void getItems(final StoreListener listener) {
        // Without credentials nothing is fetched and the listener is never called.
        if(!Preferences.haveCredentials()){
            Timber.d("Skipping commodity list update without credentials");
        } else if (commodityList != null && cacheDate != null && (new Date().getTime() - cacheDate.getTime()) < 2*1000*60 && listener != null) {
            // If we have a fresh cache then we're good;
            if (subheader != null && header != null) {
                // Store header texts are passed on only when both are present.
                listener.onStoreSettings(header, subheader);
            }
            listener.onCommoditiesLoaded(commodityList);
        } else {
            TypedAsyncHttpResponseHandler<ProductListGetResponse> v3CommoditiesHandler = new TypedAsyncHttpResponseHandler<ProductListGetResponse>(new TypeToken<APIResponse<ProductListGetResponse>>(){}) {
                @Override
                public void onSuccess(APIResponse<ProductListGetResponse> content) {
                    // Any missing level of the response falls through to the else branch, which
                    // reports an empty list and leaves the cache and cacheDate untouched.
                    if (content != null && content.getData() != null && content.getData().getPriceCategories() != null && content.getData().getPriceCategories().entrySet() != null) {

                        // Cleared only after the response has been validated, so a bad response
                        // leaves the previous contents in place.
                        commodityList.clear();
                        Set<Map.Entry<Integer, List<StoreCommodity>>> categorySet = content.getData().getPriceCategories().entrySet();

                        for (Map.Entry<Integer, List<StoreCommodity>> entry : categorySet) {
                            // The order of the result follows the map's iteration order over price
                            // categories.
                            commodityList.addAll(entry.getValue());
                            // Preprocess the store commodities to set their SKU and price category
                            Integer priceCategory = entry.getKey();
                            for (StoreCommodity commodity : entry.getValue()) {
                                // Each commodity's SKU is taken from its IAP SKU, and the map key
                                // is recorded as its price category.
                                commodity.setSku(commodity.getIapSku());
                                commodity.setPriceCategory(priceCategory);
                            }
                        }

                        cacheDate = new Date();

                        if (listener != null) {
                            listener.onCommoditiesLoaded(commodityList);
                        }

                        // Posted after the list is refilled, so subscribers that check
                        // isAnythingOnSale see the new data.
                        Application.getEventBus().post(new StoreOnSaleEvent());

                    } else { // Content was null, return an empty list
                        if (listener != null) {
                            // Gives a new empty list rather than the cache, so the listener still
                            // receives a callback on an empty response.
                            listener.onCommoditiesLoaded(new ArrayList<StoreCommodity>());
                        }
                    }
                }
            };

            ProductListGetRequest productListRequest = new ProductListGetRequest();
            APIAsyncClient.run(productListRequest, v3CommoditiesHandler);
        }
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public static List<StoreCommodity> getCommodities() {
        return commodityList;
    }
}
