/*
 * Holds a reward reply: a quantity, a commodity key and a commodity id, of which only quantity has
 * a setter.
 */
package com.renvifen.core.invite.api.v3;

import com.renvifen.core.inventory.api.CommodityKey;

public class InvitationRewardResponse {
    private int quantity;
    private CommodityKey commodityKey;
    private int commodityId;

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getCommodityId() {
        return commodityId;
    }
}
