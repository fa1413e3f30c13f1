/*
 * Data of a redeemed offer: an amount and a commodity that may be null, read by OfferDataSource.
 */
package com.renvifen.jarcore.offers.datasource;

import com.renvifen.core.purchasing.api.StoreCommodity;

public class V2OfferPostResponseDto {

    private int amount;
    private StoreCommodity commodity;

    public V2OfferPostResponseDto() {
    }

    public int getAmount() {
        return amount;
    }

    public StoreCommodity getCommodity() {
        return commodity;
    }
}
