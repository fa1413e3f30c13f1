/*
 * Wraps a string key that names a category of inventory commodities. Named constants cover the
 * known categories, and any other string can be wrapped through the public constructor. The
 * CREATOR rebuilds a key from a single string read from a parcel.
 */
package com.renvifen.core.inventory.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.util.WrappedString;

public class CommodityCategoryKey extends WrappedString {
    private static final String TAG = CommodityCategoryKey.class.getCanonicalName();

    public static final CommodityCategoryKey
            BonusRolls = new CommodityCategoryKey("BonusRolls"),
            Coins = new CommodityCategoryKey("Coins"),
            Advertisements = new CommodityCategoryKey("Advertisements"),
            TournamentEntries = new CommodityCategoryKey("Subscriptions"),
            Themes = new CommodityCategoryKey("Themes"),
            Energy = new CommodityCategoryKey("Energy"),
            Maps = new CommodityCategoryKey("Maps"),
            PowerUps = new CommodityCategoryKey("PowerUps"),
            Scratchers = new CommodityCategoryKey("Scratchers"),
            IAPCurrency = new CommodityCategoryKey("IAPCurrency"),
            VanityDice = new CommodityCategoryKey("VanityDice");

    public CommodityCategoryKey(final String key) {
        super(key);
    }

    /**
     * Each call builds a new instance from the string it reads, so a key read from a parcel is
     * never one of the constant objects above.
     */
    public static Parcelable.Creator<CommodityCategoryKey> CREATOR = new Parcelable.Creator<CommodityCategoryKey>() {
        @Override
        public CommodityCategoryKey createFromParcel(final Parcel source) {
            return new CommodityCategoryKey(source.readString());
        }

        @Override
        public CommodityCategoryKey[] newArray(final int size) {
            return new CommodityCategoryKey[size];
        }
    };
}
