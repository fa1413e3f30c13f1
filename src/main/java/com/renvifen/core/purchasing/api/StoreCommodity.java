/*
 * A store item that carries catalog data: keys, name, quantity, price, sub-item credits, banner,
 * SKUs and JSON metadata. Fields marked with Gson's @Expose take part in Gson conversion, and the
 * whole object moves between Android components as a Parcel. Display work is delegated to the
 * app-wide StoreCommodityParser: quantity text, drawable, purchase button text and state, the
 * unpurchasable action and the preview action. Each of these calls first passes this item through
 * preProcessCommodity. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them. compareTo sorts items for display.
 */
package com.renvifen.core.purchasing.api;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.store.StoreCommodityView;
import com.renvifen.core.util.Duration;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StoreCommodity implements Parcelable, Serializable, Cloneable, Comparable<StoreCommodity> {
    @Expose private CommodityKey commodityKey;
    @Expose private CommodityCategoryKey categoryKey;
    @Expose private String name;
    @Expose private String subtitle;
    @Expose private int quantity;
    @Expose private int sortOrder;
    @Expose private float price;
    @Expose private List<StoreCommodity> credits;
    private int discount;
    private int increase;
    @Expose private int rechargeAmount;
    @Expose private int bannerType;
    @Expose private String bannerText;
    @Expose private String localizedPrice;
    /**
     * -1 is the default when no subscription length is supplied; the Parcel round trip keeps it.
     */
    @Expose private float subscriptionLengthDays = -1f;
    @Expose private boolean isOnSale;
    @Expose private Enums.CommodityItemType itemType;
    @Expose private boolean isConsumable;
    @Expose private int commodityPriceId;
    @Expose private Duration rechargeTime;
    /**
     * Maps the JSON key "IAPSku"; getIapSku falls back to sku when this is null.
     */
    @Expose @SerializedName("IAPSku") private String iapSku;
    @SuppressWarnings("FieldCanBeLocal") @Expose @Deprecated private int commodityId;
    @Expose protected String sku;
    @Expose private CommodityKey denominationCommodityKey = CommodityKey.Dollar;
    @Expose private CommodityCategoryKey denominationCommodityCategoryKey;
    @Expose private int denominationCommodityId = 1;
    /**
     * Java serialization skips this field because it is transient. A Parcel carries it as the
     * string from getAsString.
     */
    @Expose private transient JsonElement metadata;
    @Expose private int priceCategory;

    /**
     * Every constructor takes this from the Application singleton, so the Application instance
     * must exist before any StoreCommodity is built.
     */
    private final StoreCommodityParser storeCommodityParser;

    /**
     * Also used by the Parcel constructor to read the nested credits list, so credits unparcel
     * recursively as StoreCommodity objects.
     */
    public static Creator<StoreCommodity> CREATOR = new Creator<StoreCommodity>() {
        @Override
        public StoreCommodity createFromParcel(Parcel parcel) {
            return new StoreCommodity(parcel);
        }

        @Override
        public StoreCommodity[] newArray(int i) {
            return new StoreCommodity[i];
        }
    };

    public StoreCommodity() {
        storeCommodityParser = Application.getInstance().getStoreCommodityParser();
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any change to one side must be
     * mirrored on the other. denominationCommodityCategoryKey, denominationCommodityId and
     * priceCategory are not in the Parcel, so they keep their declared defaults.
     */
    public StoreCommodity(Parcel in) {
        storeCommodityParser = Application.getInstance().getStoreCommodityParser();

        credits = new ArrayList<StoreCommodity>();
        in.readTypedList(credits, CREATOR);
        categoryKey = in.readParcelable(CommodityCategoryKey.class.getClassLoader());
        commodityKey = in.readParcelable(CommodityKey.class.getClassLoader());
        commodityId = in.readInt();
        commodityPriceId = in.readInt();
        subscriptionLengthDays = in.readFloat();
        name = in.readString();
        subtitle = in.readString();
        quantity = in.readInt();
        sortOrder = in.readInt();
        denominationCommodityKey = in.readParcelable(CommodityKey.class.getClassLoader());
        price = in.readFloat();
        iapSku = in.readString();
        bannerType = in.readInt();
        bannerText = in.readString();
        isOnSale = in.readByte() != 0;
        itemType = in.readParcelable(Enums.CommodityItemType.class.getClassLoader());
        sku = in.readString();
        isConsumable = in.readByte() != 0;
        localizedPrice = in.readString();
        rechargeAmount = in.readInt();
        rechargeTime = in.readParcelable(Duration.class.getClassLoader());
        // metadata is rebuilt from the string that writeToParcel stored with
        // metadata.getAsString().
        metadata = JsonParser.getDeserializingInstance().toJsonTree(in.readString());
        increase = in.readInt();
        discount = in.readInt();
    }

    /**
     * Builds a bare item for a store SKU; both sku and iapSku get the same value.
     */
    public StoreCommodity(String sku) {
        this.storeCommodityParser = Application.getInstance().getStoreCommodityParser();
        this.sku = sku;
        this.iapSku = sku;
    }

    public String getName() {
        return name;
    }

    public int getQuantity() {
        return quantity;
    }

    public CommodityCategoryKey getCategoryKey() {
        return categoryKey;
    }

    public float getPrice() {
        return price;
    }

    public String getIapSku() {
        return iapSku != null ? iapSku : sku;
    }

    public String getBannerText() {
        return bannerText;
    }

    public boolean isOnSale() {
        return isOnSale;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSku(String sku) { this.sku = sku; }

    public String getSku() { return sku; }

    public float getSubscriptionLengthDays() {
        return subscriptionLengthDays;
    }

    public TitleSubtitle getTitle() {
        return new TitleSubtitle(getName(), getSubtitle());
    }

    public TitleSubtitle getQuantityText() {
        return storeCommodityParser.getQuantityText(storeCommodityParser.preProcessCommodity(this));
    }

    /**
     * Only acts when both items share a commodity key; otherwise discount and increase are left
     * unchanged. The reference's key must be non-null. Results are truncated toward zero by the
     * int cast. For example, a reference of price 1 for quantity 4 (0.25 per item) against this
     * item at price 1 for quantity 8 (0.125 per item) gives discountf = 1 - 0.25/0.125 = -1, so
     * discount is -100. It gives increasef = 8/4 - 1 = 1, so increase is 100.
     */
    public void setDiscountReference(StoreCommodity commodity) {
        if (commodity.getCommodityKey().equals(getCommodityKey())) {
            float commodityPricePerItem = commodity.getPrice() / commodity.getQuantity();
            float thisPricePerItem = getPrice() / getQuantity();
            float discountf = 1f - (commodityPricePerItem / thisPricePerItem);
            float increasef = 1f / thisPricePerItem / (1f / commodityPricePerItem) - 1f;
            discount = (int) (discountf * 100);
            increase = (int) (increasef * 100);
        }
    }


    public int getIncrease() {
        return increase;
    }

    /**
     * Inserts the integer increase into the string resource under the placeholder key "quantity".
     */
    public String getIncreaseText() {
        return Res.phrase(R.string.store_banner_percent_more).put("quantity", getIncrease()).format().toString();
    }

    public JsonElement getMetadata() {
        return metadata;
    }

    /**
     * Converts the raw metadata tree into the given class with the shared deserializing
     * JsonParser.
     */
    public <T> T getMetadataAs(Class<T> clazz) {
        return JsonParser.getDeserializingInstance().fromJson(getMetadata(), clazz);
    }

    public Enums.CommodityItemType getItemType() {
        return itemType;
    }

    /**
     * Formats the raw float price, not localizedPrice, so 1.99f becomes "1.99", or "$1.99" when
     * the setting enables the sign.
     */
    public String getPriceText() {
        boolean showDollarSign = Settings.getMutableBoolean(R.bool.ab_iap_show_dollar_sign);
        return String.format("%s%s", showDollarSign ? "$" : "", getPrice());
    }

    public List<StoreCommodity> getCredits() {
        return credits;
    }

    public void setCredits(List<StoreCommodity> credits) {
        this.credits = credits;
    }

    /**
     * Needs more than one credit; a single credit is not a bundle.
     */
    public boolean isBundle() {
        return getCredits() != null && getCredits().size() > 1;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public void getDrawable(CommodityImageListener listener) {
        storeCommodityParser.getDrawable(storeCommodityParser.preProcessCommodity(this), listener);
    }

    public CommodityKey getDenominationCommodityKey() {
        return denominationCommodityKey;
    }

    public int getCommodityPriceId() {
        return commodityPriceId;
    }

    /**
     * Power-ups, consumables and gift-only items can always be bought. Any other item can be
     * bought only while the inventory holds none of its commodity key.
     */
    public boolean isPurchasable() {
        return CommodityCategoryKey.PowerUps.equals(categoryKey) || isConsumable || isGiftOnly() || InventoryManager.getQuantity(getCommodityKey()) <= 0;
    }

    /**
     * Null credits give false, but an empty credits list gives true because the loop never runs.
     * Each credit must have a non-null item type.
     */
    public boolean isGiftOnly() {
        if(getCredits() != null) {
            for (StoreCommodity credit : getCredits()) {
                if (!credit.getItemType().equals(Enums.CommodityItemType.GIFT)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public String getPurchaseButtonText() {
        return storeCommodityParser.getPurchaseButtonText(storeCommodityParser.preProcessCommodity(this));
    }

    public Runnable getUnpurchaseableAction(BaseFragment fragment, CommodityRunnableListener listener) {
        return storeCommodityParser.getUnpurchaseableAction(storeCommodityParser.preProcessCommodity(this), fragment, listener);
    }

    public StoreCommodityView.PurchaseButtonState getPurchaseButtonState() {
        return storeCommodityParser.getPurchaseButtonState(storeCommodityParser.preProcessCommodity(this));
    }

    public View.OnClickListener getPreviewButtonAction(Activity activity) {
        return storeCommodityParser.getPreviewButtonAction(storeCommodityParser.preProcessCommodity(this), activity);
    }

    @Deprecated
    public int getCommodityId() {
        return commodityId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setCommodityKey(CommodityKey commodityKey) {
        this.commodityKey = commodityKey;
    }

    /**
     * Two comparators are passed in order. The first ranks BonusRolls-category items ahead of
     * every other category and treats all non-bonus categories as equal. The second orders by
     * sortOrder, highest first.
     */
    @Override
    public int compareTo(StoreCommodity another) {
        return Utils.multiDimensionalCompare(this, another,
                new Comparator<StoreCommodity>() {
                    @Override
                    public int compare(StoreCommodity left, StoreCommodity right) {
                        return new Comparator<CommodityCategoryKey>() {
                            @Override
                            public int compare(CommodityCategoryKey left, CommodityCategoryKey right) {
                                boolean leftBonus = CommodityCategoryKey.BonusRolls.equals(left);
                                boolean rightBonus = CommodityCategoryKey.BonusRolls.equals(right);

                                //Send Bonus rolls to the top
                                if((leftBonus && rightBonus) || (!leftBonus && !rightBonus)) {
                                    return 0;
                                } else if(leftBonus) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }
                        }.compare(left.getCategoryKey(), right.getCategoryKey());
                    }
                },
                new Comparator<StoreCommodity>() {
                    @Override
                    public int compare(StoreCommodity left, StoreCommodity right) {
                        // Reversed subtraction puts larger sortOrder first: left 5 and right 2
                        // gives 2 - 5 = -3, so left sorts earlier.
                        return right.getSortOrder() - left.getSortOrder();
                    }
                });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here defines the Parcel layout that the Parcel constructor reads back.
        parcel.writeTypedList(credits);
        parcel.writeParcelable(categoryKey, i);
        parcel.writeParcelable(commodityKey, i);
        parcel.writeInt(commodityId);
        parcel.writeInt(commodityPriceId);
        parcel.writeFloat(subscriptionLengthDays);
        parcel.writeString(name);
        parcel.writeString(subtitle);
        parcel.writeInt(quantity);
        parcel.writeInt(sortOrder);
        parcel.writeParcelable(denominationCommodityKey, i);
        parcel.writeFloat(price);
        parcel.writeString(iapSku);
        parcel.writeInt(bannerType);
        parcel.writeString(bannerText);
        parcel.writeByte(isOnSale ? (byte) 1 : (byte) 0);
        parcel.writeParcelable(itemType, i);
        parcel.writeString(sku);
        parcel.writeByte(isConsumable ? (byte) 1 : (byte) 0);
        parcel.writeString(localizedPrice);
        parcel.writeInt(rechargeAmount);
        parcel.writeParcelable(rechargeTime, i);
        // metadata must be non-null here; its string form is what the Parcel constructor turns
        // back into a tree.
        parcel.writeString(metadata.getAsString());
        parcel.writeInt(increase);
        parcel.writeInt(discount);
    }

    /**
     * Reads the icon name from metadata parsed as CommodityImageMetadata.
     */
    public String getLocalImageName() {
        return getMetadataAs(CommodityImageMetadata.class).getItemIconName();
    }

    public CommodityCategoryKey getDenominationCommodityCategoryKey() {
        return denominationCommodityCategoryKey;
    }

    public int getPriceCategory() {
        return priceCategory;
    }

    public void setPriceCategory(int priceCategory) {
        this.priceCategory = priceCategory;
    }

    /**
     * The copy is shallow: credits, metadata, keys and the parser are shared with the original. If
     * super.clone threw, null would be returned instead of an exception.
     */
    @Override
    protected StoreCommodity clone() throws CloneNotSupportedException {
        StoreCommodity commodity = null;
        try {
            commodity = (StoreCommodity) super.clone();
        } catch (CloneNotSupportedException ignore) {
        }
        return commodity;
    }

    /**
     * Passed to StoreCommodityParser.getDrawable to receive the drawable for this item.
     */
    public interface CommodityImageListener {
        public void onDrawableLoaded(Drawable drawable);
    }

    public interface CommodityRunnableListener {
    }
}
