/*
 * Bridges the shared purchasing flow to Google's vendor implementation. initialize keeps the
 * listener and registers a callback: a successful vendor purchase submits its receipt as a
 * GoogleCheckout store receipt, while a failure is mapped to cancel, unsupported or generic error
 * and logged. onPurchase converts the IAP SKU before buying, and onPurchaseCredited tells the
 * vendor the revenue id was credited before reporting the commodities.
 */
package com.renvifen.core.purchasing.vendor.google;

import android.app.Activity;

import com.cydero.services.purchasing.GooglePurchasing;
import com.cydero.services.purchasing.IVendorPurchasing;
import com.cydero.services.purchasing.VendorPurchaseListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreLink;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

import timber.log.Timber;

public class GooglePurchasingManager extends GenericPurchasingManager {
    private IVendorPurchasing purchasingImplementation = new GooglePurchasing();
    private GenericPurchasingListener listener;

    @Override
    public void initialize(Activity parent, OnActivityResultObservable observable, final GenericPurchasingListener purchasingListener) {
        this.listener = purchasingListener;
        purchasingImplementation.initialize(parent, observable, new VendorPurchaseListener() {
            @Override
            public void onVendorPurchaseSuccess(String receipt, String receiptSignature, String receiptUserId) {
                submitReceipt(Enums.Store.GoogleCheckout, receipt, receiptSignature, receiptUserId);
            }

            @Override
            public void onVendorPurchaseFailure(int code, int detailCode) {
                String type = "internal error";
                // Code 1 reports a cancel. Code 3 with detail 3 reports purchasing unsupported;
                // code 3 with any other detail falls through to default, so code 3 with detail 5
                // gives onError and the type stays "internal error".
                switch (code) {
                    case 1:
                        listener.onCancel();
                        type = "canceled";
                        break;
                    case 3:
                        if (detailCode == 3) {
                            listener.onPurchasingSupported(false);
                            type = "purchasing not supported";
                            break;
                        }
                    default:
                        listener.onError();
                        break;
                }

                // Detail code 7 triggers a restore of existing purchases
                if (detailCode == 7) {
                    restorePurchases();
                }

                // Each failure is logged once, with the type chosen above, after any restore.
                logPurchaseAnalyticsFailure(type);
            }

        });

    }

    @Override
    protected void onPurchase(StoreCommodity commodity) {
        super.onPurchase(commodity);
        purchasingImplementation.purchase(StoreLink.CONVERT_STORE_FUNCTION.evaluate(commodity.getIapSku()));
    }

    @Override
    protected void onPurchaseCredited(String revenueId, List<StoreCommodity> commodities) {
        purchasingImplementation.onCredited(revenueId);
        // listener is only set by initialize, so crediting before that skips the success callback.
        if (listener != null){
            listener.onSuccess(commodities);
        }
    }

    @Override
    public void destroy() {
        purchasingImplementation.destroy();
    }

    @Override
    public void restorePurchases() {
        // Before initialize has run there is no listener, so the restore is skipped with a
        // warning.
        if(listener == null){
            Timber.w("Bailing in restorePurchases without listener");
        }else{
            purchasingImplementation.restore();
        }
    }
}
