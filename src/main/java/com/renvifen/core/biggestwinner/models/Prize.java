/*
 * Holds one reward for a single commodity key: a quantity and a subscription length in days, with
 * every field marked @Expose for Gson. The static combine merges any number of prize lists into
 * one list with one entry per key, summing both quantities and subscription days. It builds new
 * Prize objects for each merge step rather than changing the inputs.
 */
package com.renvifen.core.biggestwinner.models;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Prize implements Serializable {
    @Expose
    private CommodityKey commodityKey;
    @Expose
    private int quantity;
    @Expose
    private int subscriptionLengthDays;

    public Prize(CommodityKey commodityKey, int quantity, int subscriptionLengthDays) {
        this.commodityKey = commodityKey;
        this.quantity = quantity;
        this.subscriptionLengthDays = subscriptionLengthDays;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSubscriptionLengthDays() {
        return subscriptionLengthDays;
    }

    private void increment(int other) {
        quantity += other;
    }

    private void incrementSubscription(int otherSubscriptionLength) {
        subscriptionLengthDays += otherSubscriptionLength;
    }

    /**
     * Returns the combination of one or more lists of prizes
     * NOTE: There are no sort guarantees in the returned collection
     */
    public static List<Prize> combine(List<Prize>... prizes) {
        // Grouping relies on CommodityKey's equals and hashCode, so keys that compare equal share
        // one entry.
        Map<CommodityKey, Prize> commodityKeyPrizeMap = new HashMap<CommodityKey, Prize>();
        for (List<Prize> list : prizes) {
            // A null list among the arguments throws NullPointerException when the loop iterates
            // it.
            for (Prize prize : list) {
                CommodityKey key = prize.getCommodityKey();
                Prize entry = commodityKeyPrizeMap.get(key);
                // Replaces the running entry with a fresh sum; for example, key A with quantity 2
                // then quantity 3 ends as quantity 5.
                commodityKeyPrizeMap.put(key, combine(prize, entry));
            }
        }

        // Order follows HashMap iteration, which is why no sort order is promised.
        return new ArrayList<Prize>(commodityKeyPrizeMap.values());
    }

    private static Prize combine(Prize prize, Prize entry) {
        // Copies the incoming prize so the private increment methods never alter objects the
        // caller passed in.
        Prize combinedPrize = new Prize(prize.getCommodityKey(), prize.getQuantity(), prize.getSubscriptionLengthDays());
        if (entry != null) {
            combinedPrize.increment(entry.getQuantity());
            combinedPrize.incrementSubscription(entry.getSubscriptionLengthDays());
        }

        return combinedPrize;
    }
}
