/*
 * Wraps a string key naming a commodity, with optional resource ids used to produce its localized
 * name. fromString maps a raw key to a known constant when one matches, otherwise to a bare key
 * with no resources. getTitle and getQuantString turn a quantity into display text through
 * getName. getCommoditySequence builds styled text of quantities followed by icons, using a
 * drawable/colour map pair such as CommodityIcons.
 */
package com.renvifen.core.inventory.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Pair;

import com.cydero.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.WrappedString;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommodityKey extends WrappedString {

    /**
     * The constructor chosen sets the naming style: two plural ids, one plain string id, or none.
     * Dollar takes none, so its name falls back to toString().
     */
    public static final CommodityKey
            BonusRolls = new CommodityKey("BonusRoll", R.plurals.bonus_roll, R.plurals.x_bonus_roll),
            Dollar = new CommodityKey("USD"),
            NoAds = new CommodityKey("NoAds", com.cydero.ads.R.string.remove_ads),
            Stars = new CommodityKey("Stars", R.string.xp),
            UnknownScratcher = new CommodityKey("UnknownScratcher", R.plurals.scratcher, R.plurals.x_scratcher),
            UnknownVanityDie = new CommodityKey("Redeem.VanityDice", R.string.mystery_dice);

    /**
     * fromString searches this list, so only keys added here come back as the shared constant
     * objects.
     */
    public static final List<CommodityKey> knownKeys = new ArrayList<CommodityKey>();

    static {
        knownKeys.add(BonusRolls);
        knownKeys.add(Dollar);
        knownKeys.add(NoAds);
        knownKeys.add(Stars);
        knownKeys.add(UnknownScratcher);
        knownKeys.add(UnknownVanityDie);
    }

    /**
     * Zero means unset. Each constructor assigns only some of these fields and leaves the rest at
     * the Java default of 0.
     */
    private int
            xPluralsResourceId,
            pluralsResourceId,
            nonPluralResourceId;

    public CommodityKey(String key, int pluralsResourceId, int xPluralsResourceId) {
        super(key);
        this.xPluralsResourceId = xPluralsResourceId;
        this.pluralsResourceId = pluralsResourceId;
    }

    public CommodityKey(String key, int nonPluralResourceId) {
        super(key);
        this.nonPluralResourceId = nonPluralResourceId;
    }

    public CommodityKey(String key) {
        super(key);
    }

    /**
     * This is a linear search comparing getKey() strings. An unmatched string yields a fresh key
     * with no resource ids.
     */
    public static CommodityKey fromString(final String key) {
        for ( CommodityKey knownKey : knownKeys )
            if ( knownKey.getKey().equals(key ) )
                return knownKey;
        return new CommodityKey(key);
    }

    /**
     * @param quantity
     * @return An object containing a title and subtitle for a string such as "50", "coins"
     */
    public TitleSubtitle getTitle(int quantity) {
        // NoAds has no meaningful count, so its name becomes the title and the subtitle is null.
        // Any other key, such as BonusRolls with 5, gets the formatted number "5" as title and the
        // plural name as subtitle.
        if (this.equals(CommodityKey.NoAds))
            return new TitleSubtitle(this.getName(quantity), (CharSequence) null);
        return new TitleSubtitle(StringUtils.formatNumber(quantity), this.getName(quantity));
    }

    /**
     * A general purpose way to get the name of an InventoryItem.
     *
     * @return String Localized name
     */
    private String getName(final int count) {
        // The plural id wins over the plain string id. A key with neither falls back to its
        // toString() form.
        if (pluralsResourceId != 0) {
            return Res.getQuantityString(pluralsResourceId, count);
        }
        if (nonPluralResourceId != 0) {
            return Res.getString(nonPluralResourceId);
        }
        return toString();
    }

    public String getQuantString(int quantity) {
        // With an x-plural id the quantity is formatted into the plural phrase. Otherwise the
        // number and name are joined by a space; for Stars with 50 this gives "50 " followed by
        // the xp string.
        return xPluralsResourceId != 0
                ? Res.pluralPhrase(xPluralsResourceId, quantity).format().toString()
                : quantity + " " + getName(quantity);
    }

    /**
     * Each prize pairs a quantity with a key. The separator goes only between entries, never
     * before the first or after the last, and an empty list returns empty text.
     */
    public static CharSequence getCommoditySequence(
            List<Pair<Integer, CommodityKey>> prizes,
            CharSequence separator,
            Pair<? extends Map<CommodityKey, Integer>, ? extends Map<CommodityKey, Integer>> resMap
    ) {
        boolean first = true;
        SpannableStringBuilder s = new SpannableStringBuilder();
        for (Pair<Integer, CommodityKey> entry : prizes) {
            if (!first) {
                s.append(separator);
            }
            // A key missing from the icon map gets resource id 0, which is still passed to
            // getImageSpan.
            int resId = resMap.first.containsKey(entry.second) ? resMap.first.get(entry.second) : 0;
            // A key missing from the colour map gets the theme's primary text colour. A stored -1
            // suppresses the colour span instead.
            int color = resMap.second.containsKey(entry.second) ? resMap.second.get(entry.second) : Res.getColor(R.color.theme_text_primary);
            SpannableStringBuilder spanString = new SpannableStringBuilder()
                    .append(String.valueOf(entry.first))
                    .append(getImageSpan(resId));
            if (color != -1) {
                // The colour span covers both the number and the icon span.
                spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            s.append(spanString);
            first = false;
        }
        return s;
    }

    public static CharSequence getImageSpan(int resId) {
        // The image replaces only the second space, so the first space separates the number from
        // the icon. For "5" the result is "5", a space, then the image.
        SpannableString s = new SpannableString("  ");
        s.setSpan(new ImageSpan(Application.getContext(), resId), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * The parcel carries only the key string, and a new key is built without going through
     * fromString. A known constant read back this way therefore has no resource ids and is named
     * by toString().
     */
    public static Parcelable.Creator<CommodityKey> CREATOR = new Parcelable.Creator<CommodityKey>() {
        @Override
        public CommodityKey createFromParcel(final Parcel source) {
            return new CommodityKey(source.readString());
        }

        @Override
        public CommodityKey[] newArray(final int size) {
            return new CommodityKey[size];
        }
    };
}
