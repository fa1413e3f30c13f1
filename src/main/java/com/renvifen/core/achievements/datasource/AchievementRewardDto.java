/*
 * Holds one reward entry: the commodity key and how many of it are awarded, both read-only.
 */
package com.renvifen.core.achievements.datasource;

import com.renvifen.core.inventory.api.CommodityKey;

public class AchievementRewardDto {
    private CommodityKey commodityKey;
    private int quantity;

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public int getQuantity() {
        return quantity;
    }
}
