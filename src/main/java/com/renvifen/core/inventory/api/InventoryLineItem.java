/*
 * Holds one inventory entry whose fields are marked @Expose for Gson. The two Function constants
 * pull out the commodity key and the quantity, so collections of items can be mapped with the
 * functional helpers. Metadata stays raw JSON until getMetadataAs decodes it into a caller-chosen
 * class.
 */
package com.renvifen.core.inventory.api;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.cydero.functional.Function;
import com.renvifen.core.api.JsonParser;

import java.io.Serializable;
import java.util.Date;

public class InventoryLineItem implements Serializable {

    /**
     * This is a stateless extractor shared by all callers and returns whatever getCommodityKey()
     * holds, which may be null.
     */
    public static final Function<InventoryLineItem, CommodityKey>
        GET_COMMODITY_KEY_FUNCTION = new Function<InventoryLineItem, CommodityKey>() {
        @Override
        public CommodityKey evaluate(InventoryLineItem inventoryLineItem) {
            return inventoryLineItem.getCommodityKey();
        }
        };

    /**
     * The int quantity is boxed to Integer for the Function result.
     */
    public static final Function<InventoryLineItem, Integer>
        GET_QUANTITY_FUNCTION = new Function<InventoryLineItem, Integer>() {
        @Override
        public Integer evaluate(InventoryLineItem inventoryLineItem) {
            return inventoryLineItem.getQuantity();
        }
    };

    @Expose
    @Deprecated
    private int commodityId;

    @Expose
    private String commodityName;

    @Expose
    private int quantity;

    @Expose
    private String memo;

    @Expose
    private CommodityKey commodityKey;

    /**
     * Being transient, metadata is dropped by Java serialization of this Serializable item, so
     * after such a round trip getMetadata() returns null.
     */
    @Expose
    private transient JsonElement metadata;

    @Expose
    private Date modifiedDate;

    @Expose
    private CommodityCategoryKey categoryKey;

    @Deprecated
    public int getCommodityId() {
        return commodityId;
    }

    @Deprecated
    public void setCommodityId(int commodityId) {
        this.commodityId = commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * This mutates the item in place; any collection holding it sees the new quantity.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getMemo() {
        return memo;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    public CommodityCategoryKey getCategoryKey() {
        return categoryKey;
    }

    public JsonElement getMetadata() {
        return metadata;
    }

    /**
     * The JSON is decoded again on every call with the shared deserializing parser, so each call
     * returns a new object of the requested class.
     */
    public <T> T getMetadataAs(Class<T> clazz) {
        return JsonParser.getDeserializingInstance().fromJson(getMetadata(), clazz);
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }
}
