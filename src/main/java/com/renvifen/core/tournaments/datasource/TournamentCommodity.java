/*
 * Describes one commodity amount in a tournament, an entry cost or a prize, as a key, a quantity
 * and a hidden flag. It also supplies shared function objects for the FP helpers. In each partial
 * function, apply decides whether an item qualifies and evaluate converts it, so callers such as
 * TournamentDto.getGrandPrizeStrings can filter and map together.
 */
package com.renvifen.core.tournaments.datasource;

import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.functional.PartialFunction;
import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;

public class TournamentCommodity implements Serializable, Cloneable {


    public static final GetQuantityFunction GET_QUANTITY_FUNCTION = new GetQuantityFunction();
    public static final GetCommodityKeyFunction GET_COMMODITY_KEY_FUNCTION = new GetCommodityKeyFunction();
    /**
     * Joins the key and quantity extractors into one function that yields a (key, quantity) Pair.
     */
    public static final Function<TournamentCommodity, Pair<CommodityKey, Integer>> GET_COMMODITY_KEY_QUANTITY_PAIR_FUNCTION = FP.functionalSplit
            (GET_COMMODITY_KEY_FUNCTION, GET_QUANTITY_FUNCTION);
    public static final PartialFunction<TournamentCommodity, Pair<CommodityKey, Integer>> GET_COMMODITY_KEY_QUANTITY_DROP_NULLS_PAIR_FUNCTION =
            new PartialFunction<TournamentCommodity, Pair<CommodityKey, Integer>>() {
                @Override
                public Pair<CommodityKey, Integer> evaluate(TournamentCommodity tournamentCommodity) {
                    return GET_COMMODITY_KEY_QUANTITY_PAIR_FUNCTION.evaluate(tournamentCommodity);
                }

                @Override
                public boolean apply(TournamentCommodity tournamentCommodity) {
                    // Items with a null key are rejected, so this variant never produces a Pair
                    // without a key.
                    return tournamentCommodity.getKey() != null;
                }
            };

    public static final PartialFunction<TournamentCommodity, String> AWARD_STRING_FOR_PRIZE_FUNCTION = new PartialFunction<TournamentCommodity, String>() {
        @Override
        public String evaluate(TournamentCommodity prize) {
            // Needs a non-null key. How the quantity is worded is left to the CommodityKey.
            return prize.getKey().getQuantString(prize.getQuantity());
        }

        @Override
        public boolean apply(TournamentCommodity prize) {
            // Hidden prizes are left out of the award strings.
            return !prize.isHidden();
        }
    };

    @Expose
    private CommodityKey key;

    @Expose
    private int quantity;

    @Expose
    private boolean isHidden;

    public CommodityKey getKey() {
        return key;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public static class GetQuantityFunction implements Function<TournamentCommodity, Integer> {
        @Override
        public Integer evaluate(TournamentCommodity tournamentCommodity) {
            return tournamentCommodity.getQuantity();
        }
    }

    public static class GetCommodityKeyFunction implements Function<TournamentCommodity, CommodityKey> {
        @Override
        public CommodityKey evaluate(TournamentCommodity tournamentCommodity) {
            return tournamentCommodity.getKey();
        }
    }
}
