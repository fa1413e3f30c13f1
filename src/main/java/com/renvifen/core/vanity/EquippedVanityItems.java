package com.renvifen.core.vanity;

import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Contains the commodity keys of equipped items, by domain */
public class EquippedVanityItems implements Serializable {

    Map<VanityDomain, CommodityKey> items;

    /**
     * Never returns null. When no map was set, callers get a new empty map that is not stored, so
     * anything put into it is lost.
     */
    public Map<VanityDomain, CommodityKey> getItems() {
        return items != null ? items : new HashMap<VanityDomain, CommodityKey>();
    }
}
