package com.renvifen.core.settings.api;

/**
 * A player on the block list.
 */
public class BlockListAddResponseDto {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
