package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * An inventory line held for a time, such as ad removal by the month.
 */
public class SubscriptionItem extends InventoryLineItem {

    @Expose
    private Date expirationDate;

    /**
     * Valid until its expiration date; one without a date is not valid.
     */
    public boolean isValid() {
        return expirationDate != null && expirationDate.after(new Date());
    }
}
