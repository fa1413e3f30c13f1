package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;

/**
 * Receives the outcome of a purchase started through a GenericPurchasingManager.
 */
public abstract class GenericPurchasingListener
{
    public abstract void onPurchasingSupported(boolean supported);

    public abstract void onSuccess(List<StoreCommodity> purchases);

    public abstract void onError();

    /**
     * An error the server explained; listeners that show no detail treat it as a plain error.
     */
    public void onError(int responseCode, String debugMessage)
    {
        onError();
    }

    public abstract void onCancel();
}
