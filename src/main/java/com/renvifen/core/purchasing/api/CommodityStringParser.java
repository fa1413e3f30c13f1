package com.renvifen.core.purchasing.api;

/**
 * Fills a purchase message with the purchased commodity's values: $Quantity and $Name, each
 * replaced literally wherever it occurs.
 */
public class CommodityStringParser {
    private final StoreCommodity commodity;

    public CommodityStringParser(StoreCommodity commodity) {
        this.commodity = commodity;
    }

    public String process(String string) {
        String name = commodity.getName() != null ? commodity.getName() : "";
        return string.replace("$Quantity", String.valueOf(commodity.getQuantity())).replace("$Name", name);
    }
}
