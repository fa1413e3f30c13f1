/*
 * Describes one vanity item, identified only by its commodity key, with a display name, optional
 * JSON metadata and an unlock date. Equality and hashing use the key alone. Ordering is decided by
 * each item's related achievement, which is looked up through VanityItemManager. Items can be
 * passed through a Parcel, where metadata travels as a string, or through Java serialization.
 */
package com.renvifen.core.vanity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.yahtzee.R;

import java.io.Serializable;
import java.util.Date;

public class VanityItem implements Parcelable, Serializable, Comparable<VanityItem> {
	public static final CommodityKey CLASSIC_DIE_COMMODITY_KEY = CommodityKey.fromString("Classic.FakeVanityDice");
	/**
	 * Built while the class initializes, so Res must already resolve strings whenever VanityItem
	 * is first loaded; withName lets the constant be built and named in one expression.
	 */
	public static final VanityItem CLASSIC_DIE = new VanityItem(CLASSIC_DIE_COMMODITY_KEY).withName(Res.getString(R.string.classic));

	public static Creator<VanityItem> CREATOR = new Creator<VanityItem>() {
		@Override
		public VanityItem createFromParcel(Parcel source) {
			return new VanityItem(source);
		}

		@Override
		public VanityItem[] newArray(int size) {
			return new VanityItem[size];
		}
	};
	/**
	 * Not written by writeToParcel, so an item rebuilt from a Parcel has a null unlock date.
	 */
	private Date unlockDate;

	@Expose
	private String commodityName;

	@Expose
	private CommodityKey commodityKey;

	@Expose
	private JsonElement metadata;

	public VanityItem(CommodityKey commodityKey) {
		this.commodityKey = commodityKey;
	}

	public CommodityKey getCommodityKey() {
		return commodityKey;
	}

	public String getName() {
		return commodityName;
	}

	public void setName(String commodityName) {
		this.commodityName = commodityName;
	}

	public void setMetadata(JsonElement metadata) {
		this.metadata = metadata;
	}

	/**
	 * The line item's modified date is used as the unlock date.
	 */
	public static VanityItem fromInventoryLineItem(InventoryLineItem lineItem) {
		VanityItem item = new VanityItem(lineItem.getCommodityKey());
		item.setName(lineItem.getCommodityName());
		item.setMetadata(lineItem.getMetadata());
		item.setUnlockDate(lineItem.getModifiedDate());
		return item;
	}

	/**
	 * Reads in the same order that writeToParcel writes: name, then key, then metadata as a string
	 * or null.
	 */
	public VanityItem(Parcel in) {
		this.commodityName = in.readString();
		this.commodityKey = in.readParcelable(CommodityKey.class.getClassLoader());

		Object metadata = in.readValue(String.class.getClassLoader());

		if(metadata != null && metadata instanceof String) {
			this.metadata = JsonParser.getDeserializingInstance().toJsonTree((String) metadata);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof VanityItem && ((VanityItem) o).getCommodityKey().equals(this.commodityKey);
	}

	@Override
	public int hashCode() {
		return commodityKey.hashCode();
	}

	public AchievementWithProgressDto getRelatedAchievement() {
		return VanityItemManager.getInstance().getAchievementForCommodityKey(commodityKey);
	}

	@Override
	public int compareTo(VanityItem another) {
		// Items without a related achievement sort first. If this item has none and the other has
		// one, the result is -1; two items without one compare equal; otherwise the achievements'
		// own order decides. Each call repeats the VanityItemManager lookups.
		return getRelatedAchievement() == null && another.getRelatedAchievement() == null
				? 0
				: getRelatedAchievement() == null
					? -1
					: another.getRelatedAchievement() == null
						? 1
						: getRelatedAchievement().compareTo(another.getRelatedAchievement());
	}

	public <T> T getMetadataAs(Class<T> tClass) {
		// A primitive's string content is parsed as JSON text, which covers metadata rebuilt from
		// a parcelled string; any other element is serialized back to text and then parsed into
		// tClass.
		return metadata.isJsonPrimitive() ?
				JsonParser.getDeserializingInstance().fromJson(metadata.getAsString(), tClass) :
					JsonParser.getDeserializingInstance().fromJson(metadata.toString(),tClass);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(commodityName);
		out.writeParcelable(commodityKey, flags);

		//Metadata is written as a raw string and parsed back into a JsonElement when read.
		if(metadata != null) {
			if (metadata.isJsonPrimitive()) {
				out.writeValue(metadata.getAsString());
			} else {
				out.writeValue(metadata.toString());
			}
		} else {
			out.writeValue(metadata);
		}
	}

	private VanityItem withName(String name) {
		this.commodityName = name;

		return this;
	}

	public void setUnlockDate(Date unlockDate) {
		this.unlockDate = unlockDate;
	}

	public Date getUnlockDate() {
		return unlockDate;
	}
}
