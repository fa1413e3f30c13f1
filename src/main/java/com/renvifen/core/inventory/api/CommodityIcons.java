/*
 * Pairs two maps keyed by commodity for BonusRolls and Stars: first the drawable ids, then the
 * colours already resolved from their resource ids. getCommoditySequence reads the first map as
 * icons and the second as colours.
 */
package com.renvifen.core.inventory.api;

import android.util.Pair;

import com.renvifen.core.Res;
import com.renvifen.core.util.HashMapBuilder;

public class CommodityIcons extends Pair<HashMapBuilder<CommodityKey, Integer>, HashMapBuilder<CommodityKey, Integer>> {

    public CommodityIcons(int bonusRollDrawableId, int bonusRollColorId, int xpDrawableId, int xpColorId) {
        super(
                new HashMapBuilder<CommodityKey, Integer>().with(CommodityKey.BonusRolls, bonusRollDrawableId).with(CommodityKey.Stars, xpDrawableId),
                new HashMapBuilder<CommodityKey, Integer>().with(CommodityKey.BonusRolls, bonusRollColorId > 0 ? Res.getColor(bonusRollColorId) : -1).with(CommodityKey.Stars, xpColorId > 0 ? Res.getColor(xpColorId) : -1)
        );
    }
}
