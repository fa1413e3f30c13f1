package com.renvifen.core.content.api.v4;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of downloadable content, with the version it was published under.
 */
public class ContentGetResponse implements Serializable {
    public static final Type TYPE = new TypeToken<APIResponse<ContentGetResponse>>() {
    }.getType();

    @Expose
    private String version;
    @Expose
    private List<ContentDto> content = new ArrayList<>();

    public String getVersion() {
        return version;
    }

    public List<ContentDto> getContent() {
        return content;
    }

    /**
     * The content for the item, or null when the list has none.
     */
    public ContentDto getContentDto(CommodityKey key) {
        for (ContentDto dto : content) {
            if (dto.getItem() != null && dto.getItem().equals(key)) {
                return dto;
            }
        }
        return null;
    }
}
