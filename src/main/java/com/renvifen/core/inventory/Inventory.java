/*
 * Contract for stock held in named buckets, each mapping commodity keys to line items. It covers
 * lookups, category filtering, quantity deltas and outright replacement. It is Serializable so a
 * whole inventory can be stored or passed along.
 */
package com.renvifen.core.inventory;

import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface Inventory extends Serializable {
    public Map<CommodityKey, InventoryLineItem> getBucket(String bucketName);
    public InventoryLineItem getItem(String bucketName, CommodityKey commodityKey);
    public int getQuantity(String bucketName, CommodityKey key);
    public List<InventoryLineItem> getItems(String bucketName, CommodityCategoryKey filter);
    public void adjust(String bucketName, CommodityKey commodityKey, int quantity);
    public void clobber(String bucketName, CommodityKey commodityKey, InventoryLineItem commodity);
}
