/*
 * Models one tier of a season: its prizes, win threshold, numeric level and display name, all read
 * from Gson-exposed fields. Equality and hash code use only the threshold, so two tiers with the
 * same threshold match even if their names or levels differ. Static helpers accept a null tier,
 * meaning no tier reached, and map it to level 0 and an unlabeled badge drawable.
 */
package com.renvifen.core.biggestwinner.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.renvifen.core.Res;
import com.renvifen.core.invite.widgets.BiggestWinnerLevelDrawable;
import com.renvifen.yahtzee.R;

import java.io.Serializable;
import java.util.List;

/**
 * Information about a given level of achievement in a season, has a threshold, name, level, earned list of prizes
 */
public class Tier implements Serializable {

    @Expose
    private List<Prize> prizes;
    @Expose
    private int threshold;
    @Expose
    private int tierLevel;
    @Expose
    private String tierName;

    public List<Prize> getPrizes() {
        return prizes;
    }

    public int getThreshold() {
        return threshold;
    }

    public String getTierName() {
        return tierName;
    }

    public String getTierNameInt() {
        // Builds the label from the numeric level through a plural resource, not from tierName.
        return Res.pluralPhrase(R.plurals.level_x, getTierLevel()).format().toString();
    }

    public int getTierLevel() {
        return tierLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tier tier = (Tier) o;

        if (threshold != tier.threshold) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return threshold;
    }

    public static int getLevel(Tier tier) {
        // Null stands for no tier passed yet and gives level 0.
        return tier != null ? tier.getTierLevel() : 0;
    }

    public static Drawable getLargeImgResId(Context context, Tier tier) {
        // Builds a new large badge drawable on each call; a null tier gets level 0 and empty text.
        return new BiggestWinnerLevelDrawable(context, Tier.getLevel(tier), true).withText(tier != null ? tier.getTierNameInt() : "");

    }

    public static Drawable getSmallImgResId(Context context, Tier tier) {
        // Same as the large badge but passes false for the small variant.
        return new BiggestWinnerLevelDrawable(context, Tier.getLevel(tier), false).withText(tier != null ? tier.getTierNameInt() : "");

    }
}
