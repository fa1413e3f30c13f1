package com.renvifen.core.purchasing;

import com.google.gson.annotations.Expose;

/**
 * The part of a commodity's metadata naming the message shown once it is bought.
 */
public class CommodityPurchaseMessageMetaData
{
    @Expose
    private String message;

    public String getMessage()
    {
        return message;
    }
}
