/*
 * A plain holder for an invitation creation reply: a message, an invite code, a commodity key and
 * a quantity, each with a getter and a setter.
 */
package com.renvifen.core.invite.api.v3;

import com.renvifen.core.inventory.api.CommodityKey;

public class InvitationCreateResponse {

    private String message;
    private String inviteCode;
    private CommodityKey commodityKey;
    private int quantity;
    private int commodityId;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
