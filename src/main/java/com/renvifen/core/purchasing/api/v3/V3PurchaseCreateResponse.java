package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.ArrayList;
import java.util.List;

/**
 * A credited purchase: what was bought, and the inventory lines and gifts it changed. Lists the
 * server leaves out stay empty.
 */
public class V3PurchaseCreateResponse {
    @Expose
    private List<StoreCommodity> purchases = new ArrayList<>();
    @Expose
    private List<InventoryLineItem> inventory = new ArrayList<>();
    @Expose
    private List<InventoryLineItem> gifts = new ArrayList<>();

    public List<StoreCommodity> getPurchases() {
        return purchases;
    }

    public List<InventoryLineItem> getInventory() {
        return inventory;
    }

    public List<InventoryLineItem> getGifts() {
        return gifts;
    }
}
