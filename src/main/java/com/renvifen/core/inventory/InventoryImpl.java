/*
 * A concurrent map from bucket name to a concurrent map of line items, seeded with "owned" and
 * "gifts" buckets. Reads create zero-quantity items on demand, so getItem and getQuantity never
 * return null. Bucket names must be seeded or added with put, because an unknown name makes get
 * return null and every method then throws NullPointerException.
 */
package com.renvifen.core.inventory;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InventoryImpl extends ConcurrentHashMap<String, ConcurrentHashMap<CommodityKey, InventoryLineItem>> implements Inventory {

    public InventoryImpl() {
        super();
        put("owned", new ConcurrentHashMap<CommodityKey, InventoryLineItem>());
        put("gifts", new ConcurrentHashMap<CommodityKey, InventoryLineItem>());
    }

    public InventoryLineItem getItem(String bucketName, final CommodityKey commodityKey) {
        InventoryLineItem lineItem = get(bucketName).get(commodityKey);

        if(lineItem == null) {
            lineItem = new InventoryLineItem();
            lineItem.setCommodityKey(commodityKey);
            lineItem.setQuantity(0);
            // putIfAbsent makes two threads racing on the same missing key share one instance; the
            // loser's new item is dropped.
            final InventoryLineItem existing = get(bucketName).putIfAbsent(commodityKey, lineItem);
            if (existing != null) {
                lineItem = existing;
            }
        }

        return lineItem;
    }

    public int getQuantity(String bucketName, CommodityKey key) {
        return getItem(bucketName, key).getQuantity();
    }

    /**
     * filter must not be null since equals is called on it; items with a null category never
     * match.
     */
    public List<InventoryLineItem> getItems(String bucketName, final CommodityCategoryKey filter) {
        return FP.filter(new Predicate<InventoryLineItem>() {
            @Override
            public boolean apply(InventoryLineItem inventoryLineItem) {
                return filter.equals(inventoryLineItem.getCategoryKey());
            }
        }, get(bucketName).values());
    }

    @Override
    public void adjust(String bucketName, CommodityKey commodityKey, int quantity) {
        final InventoryLineItem item = getItem(bucketName, commodityKey);
        // Locking the shared item makes the read-add-write atomic against other adjust calls. A
        // negative quantity subtracts, with no floor at zero.
        synchronized (item) {
            item.setQuantity(item.getQuantity() + quantity);
        }
    }

    /**
     * Replaces the stored line item outright, quantity included.
     */
    @Override
    public void clobber(String bucketName, CommodityKey commodityKey, InventoryLineItem lineItem) {
        get(bucketName).put(commodityKey, lineItem);
    }

    @Override
    public Map<CommodityKey, InventoryLineItem> getBucket(String bucketName) {
        return get(bucketName);
    }
}
