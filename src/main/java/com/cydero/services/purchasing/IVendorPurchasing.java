package com.cydero.services.purchasing;

import android.app.Activity;

import com.cydero.services.util.OnActivityResultObservable;

/**
 * One store's billing: results of purchase and restore arrive through the VendorPurchaseListener
 * given to initialize.
 */
public interface IVendorPurchasing {

    public abstract void initialize(Activity activity, OnActivityResultObservable activityObservable, VendorPurchaseListener vendorPurchaseListener);

    public abstract void purchase(String sku);

    /**
     * Tells the store a purchase, named by its receipt, has been credited.
     */
    public abstract void onCredited(String receipt);

    public abstract void restore();

    public abstract void destroy();
}
