/*
 * Carries a store receipt to the v3 purchase endpoint: the four-argument constructor fills the
 * receipt fields and the stored user id, setContext can tag the purchase, and toAPIRequest posts
 * the object itself.
 */
package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.Locale;

public class V3PurchaseCreateRequest extends APIRequestWrapper {

    @Expose
    private long userId;
    @Expose
    private Enums.Bundle bundle = Config.BUNDLE;
    @Expose
    private Enums.Store store = Config.STORE;
    @Expose
    private String storeReceiptData;
    @Expose
    private String storeReceiptSignature;
    @Expose
    private String storeUserId;

    @Expose
    private int context;

    /**
     * The no-argument form leaves userId at 0, the receipt fields null and context 0; only bundle
     * and store take their Config defaults.
     */
    public V3PurchaseCreateRequest() {
        super();
    }

    public V3PurchaseCreateRequest(Enums.Store store, String storeReceiptData, String storeReceiptSignature, String storeUserId) {
        this.store = store;
        this.storeReceiptData = storeReceiptData;
        this.storeReceiptSignature = storeReceiptSignature;
        this.storeUserId = storeUserId;
        this.userId = Preferences.getInstance().getUserId();
    }

    public void setContext(int context) {
        this.context = context;
    }

    public String getStoreReceiptData() {
        return this.storeReceiptData;
    }

    public int getContext() {
        return this.context;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps String.format from localising the path; the request object itself is the
        // payload, so its @Expose fields are what gets sent.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v3/iap/%s/", Config.GAME.toLowerString()),   this);
    }
}
