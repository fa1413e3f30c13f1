package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's inventory as the server holds it: owned items, subscriptions and gifts. Lists the
 * server leaves out stay empty.
 */
public class InventoryGetResponse {
    @Expose
    private List<InventoryLineItem> items = new ArrayList<>();
    @Expose
    private List<SubscriptionItem> subscriptions = new ArrayList<>();
    @Expose
    private List<InventoryLineItem> gifts = new ArrayList<>();

    public List<InventoryLineItem> getItems() {
        return items;
    }

    public List<SubscriptionItem> getSubscriptions() {
        return subscriptions;
    }

    public List<InventoryLineItem> getGifts() {
        return gifts;
    }
}
