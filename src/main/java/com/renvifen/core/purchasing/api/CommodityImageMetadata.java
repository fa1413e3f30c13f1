package com.renvifen.core.purchasing.api;

import com.google.gson.annotations.Expose;

/**
 * The part of a commodity's metadata naming its bundled icon.
 */
public class CommodityImageMetadata {
    @Expose
    private String itemIconName;

    public String getItemIconName() {
        return itemIconName;
    }
}
