package com.renvifen.core.purchasing.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.List;
import java.util.Map;

/**
 * The product list: the commodities on sale, grouped by price category.
 */
public class ProductListGetResponse {
    @Expose
    private Map<Integer, List<StoreCommodity>> priceCategories;

    public Map<Integer, List<StoreCommodity>> getPriceCategories() {
        return priceCategories;
    }
}
