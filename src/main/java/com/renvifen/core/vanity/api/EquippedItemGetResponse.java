/*
 * Response holding a map from each vanity domain to the commodity key equipped in it, read through
 * getItems.
 */
package com.renvifen.core.vanity.api;

import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.vanity.VanityDomain;

import java.util.Map;

public class EquippedItemGetResponse {
    @SuppressWarnings("unused")
    Map<VanityDomain, CommodityKey> items;

    public Map<VanityDomain, CommodityKey> getItems() {
        return items;
    }
}
