package com.renvifen.core.content.api.v4;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;

/**
 * One downloadable content package: the item it belongs to, where to download it and its large
 * thumbnail.
 */
public class ContentDto implements Serializable {
    @Expose
    private CommodityKey item;
    @Expose
    private String url;
    @Expose
    private String thumbnailLargeUrl;

    public CommodityKey getItem() {
        return item;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailLargeUrl() {
        return thumbnailLargeUrl;
    }
}
