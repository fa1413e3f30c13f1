/*
 * Builds a POST that changes the quantity of one commodity in the user's inventory for the app's
 * game. Callers fill the fields through setters and then call toAPIRequest, which passes this
 * object as the request's data; every field is marked with Expose. The path is formatted from
 * Config.GAME, and the request goes to the games server group.
 */
package com.renvifen.core.inventory.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Credits (or, with a negative quantity, debits) one commodity in the user's inventory. The
 * server answers with the whole inventory, as InventoryGetRequest does.
 */
public class CommodityCreditRequest extends APIRequestWrapper {

    @Expose
    private int commodityId;
    @Expose
    private CommodityKey commodityKey;
    /**
     * The sign sets the direction: 5 credits five units, -5 takes five away, and 0 leaves the
     * quantity as it is.
     */
    @Expose
    private int quantity;
    @Expose
    private String memo;
    @Expose
    private Enums.LedgerEntryType ledgerEntryType;
    /**
     * Stays null unless a caller sets it.
     */
    @Expose
    private String referenceId;

    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setLedgerEntryType(Enums.LedgerEntryType ledgerEntryType) {
        this.ledgerEntryType = ledgerEntryType;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The inventory path of InventoryGetRequest; POST makes it a credit.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, "/v3/inventory/%s", Config.GAME), this);
        // Sent to the same games server group as the game list and game deletion requests.
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
