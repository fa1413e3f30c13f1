/*
 * Receives vendor purchase outcomes: receipt data on success, and a failure type plus result code
 * on failure.
 */
package com.cydero.services.purchasing;

public interface VendorPurchaseListener {

    public abstract void onVendorPurchaseSuccess(String receipt, String signature, String userId);

    public abstract void onVendorPurchaseFailure(int failureType, int result);
}
