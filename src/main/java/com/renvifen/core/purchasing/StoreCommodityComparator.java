/*
 * Holds a comparator for sorting store commodities by quantity, smallest first.
 */
package com.renvifen.core.purchasing;

import com.renvifen.core.purchasing.api.StoreCommodity;

import java.util.Comparator;

public class StoreCommodityComparator
{
    /**
     * Smallest quantity first.
     */
    public static final Comparator<StoreCommodity> QUANTITY_COMPARATOR = new Comparator<StoreCommodity>()
    {
        @Override
        public int compare(StoreCommodity left, StoreCommodity right)
        {
            // Explicit comparisons rather than subtraction, so large quantities cannot overflow;
            // equal quantities give 0.
            return left.getQuantity() < right.getQuantity() ? -1 : (left.getQuantity() == right.getQuantity() ? 0 : 1);
        }
    };
}
