/*
 * Declares the hooks the store calls to adapt, filter, label, lay out and act on store commodities
 * for a specific game. Application lazily creates one DiceStoreCommodityParser and returns that
 * same instance from getStoreCommodityParser.
 */
package com.renvifen.core;

import android.app.Activity;
import android.view.View;

import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.store.StoreCommodityView;

/**
 * Application keeps a single cached implementation for its lifetime, so any state an
 * implementation holds is shared by every caller.
 */
public interface StoreCommodityParser {
    /**
     * Do any product-specific processing of the incoming {@link StoreCommodity}. Return the updated object.
     * @param commodity - Incoming {@link StoreCommodity}
     * @return updated {@link StoreCommodity}
     */
    public StoreCommodity preProcessCommodity(StoreCommodity commodity);

    /**
     * The image listener is passed in alongside the boolean result, so the image itself can be
     * delivered through the callback rather than through the return value.
     */
    public boolean getDrawable(StoreCommodity commodity, StoreCommodity.CommodityImageListener cil);

    public boolean isDisplayable(StoreCommodity commodity);

    public TitleSubtitle getQuantityText(StoreCommodity commodity);

    public int getRowLayout(StoreCommodity commodity);

    public StoreCommodityView.PurchaseButtonState getPurchaseButtonState(StoreCommodity commodity);

    public CommodityFetcher getDefaultStoreFetcher();

    public String getPurchaseButtonText(StoreCommodity commodity);

    public View.OnClickListener getPreviewButtonAction(StoreCommodity commodity, Activity activity);

    /**
     * Returns a Runnable instead of acting directly, so the caller decides when the action runs.
     */
    public Runnable getUnpurchaseableAction(StoreCommodity commodity, BaseFragment fragment, StoreCommodity.CommodityRunnableListener commodityRunnableListener);
}
