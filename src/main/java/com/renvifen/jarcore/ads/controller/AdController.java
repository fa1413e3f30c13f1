/*
 * Decides whether ads should be shown and starts the flow that lets the user remove them.
 * adsEnabled returns true only when the build is free, the ads preference is on, no remove-ads
 * purchase is recorded in preferences, and the NoAds inventory item does not block ads. removeAds
 * uses a boolean resource to pick one of two paths. One path is an in-app purchase of the
 * Advertisements-category commodities through the supplied purchasing manager. The other opens a
 * link read from mutable settings.
 */
package com.renvifen.jarcore.ads.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.api.SubscriptionItem;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.PurchasePromptDialogBuilder;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.List;

import timber.log.Timber;

public class AdController {
    private static final String TAG = AdController.class.getCanonicalName();

    /**
     * Determines if any kind of ad should be shown.
     * @return true or false
     */
    public static boolean adsEnabled() {
        // The NoAds line item can be null, and then only the three earlier checks decide the
        // result.
        InventoryLineItem noAds = InventoryManager.getLineItem(CommodityKey.NoAds);

        if (!Config.BUNDLE.isFree())
            return false;

        if (!Preferences.getInstance().isShowAds())
            return false;

        if (Preferences.getInstance().hasPurchasedRemoveAds())
            return false;

        // A subscription blocks ads only while isValid is true; any other item blocks ads when its
        // quantity is nonzero, e.g. a quantity of 1 returns false.
        if (noAds != null) {
            if (noAds instanceof SubscriptionItem) {
                if (((SubscriptionItem) noAds).isValid())
                    return false;
            }
            else if (noAds.getQuantity() != 0)
                return false;
        }

        return true;
    }

    public static void removeAds(Activity activity, final GenericPurchasingManager purchasingManager) {
        Resources res = Application.getInstance().getResources();
        // When this resource is true, removal is sold in-app; otherwise the user is sent to the
        // configured link.
        if (res.getBoolean(R.bool.remove_ads_iap)) {
            List<StoreCommodity> removeAds = getRemoveAdsCommodities();
            // A null list from the fetcher is only logged, so nothing is shown or bought.
            if (removeAds == null) {
                Timber.e("No remove ads commodities");
            } else {
                // The context is set before either purchase path starts, so both the direct
                // purchase and the dialog selection run under REMOVE_ADS.
                purchasingManager.setContext(Enums.IapContext.REMOVE_ADS);
                // With exactly one commodity it is bought with no prompt; with any other count a
                // dialog lets the user choose, and the StoreShown event is logged only for the
                // dialog.
                if (removeAds.size() == 1) {
                    purchasingManager.purchase(removeAds.get(0));
                } else {
                    new PurchasePromptDialogBuilder(activity)
                            .setStoreCommodities(removeAds)
                            .setOnCommoditySelectListener(new PurchasePromptDialogBuilder.OnCommoditySelectListener() {
                                @Override
                                public void onCommoditySelect(StoreCommodity selectedCommodity) {
                                    purchasingManager.purchase(selectedCommodity);
                                }
                            })
                            .show();
                    Application.getAnalytics().log(new DiceEvents.StoreShown(Enums.IapContext.REMOVE_ADS));
                }
            }

        } else {
            String marketString = Settings.getMutableString(R.string.android_ads_remove_ads_link);
            Uri marketUri = Uri.parse(marketString);

            if ("market".equals(marketUri.getScheme()) && marketUri.getQueryParameter("id") != null) {
                Update.openMarketForPackage(activity, marketUri.getQueryParameter("id"));
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    Timber.e("Exception opening URI %s", marketUri.toString());
                }
            }
        }
    }

    /**
     * The fetcher is filtered by the Advertisements category, so every commodity in that category
     * is offered.
     */
    private static List<StoreCommodity> getRemoveAdsCommodities() {
        return new CommodityFetcher()
                .withCommodityCategoryKeys(CommodityCategoryKey.Advertisements)
                .get();
    }
}
