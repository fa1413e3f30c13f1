package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

/**
 * Receives the product list from StoreHelper or a CommodityFetcher.
 */
public abstract class StoreListener
{
    public abstract void onCommoditiesLoaded(List<StoreCommodity> commodities);

    /**
     * Called before onCommoditiesLoaded when the store has a header and subheader; ignored by
     * default.
     */
    public void onStoreSettings(String header, String subheader)
    {
    }
}
