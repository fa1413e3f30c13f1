package com.renvifen.core.purchasing;

import com.android.internal.util.Predicate;
import com.renvifen.core.purchasing.api.StoreCommodity;

public class PurchasingPredicates
{
    /**
     * True when buying the commodity credits a positive quantity of something: one of its credits
     * or, when it lists none, the commodity itself.
     */
    public static final Predicate<StoreCommodity> CREDITS_SOMETHING_USEFUL = new Predicate<StoreCommodity>()
    {
        @Override
        public boolean apply(StoreCommodity commodity)
        {
            if (commodity.getCredits() == null || commodity.getCredits().isEmpty())
            {
                return commodity.getQuantity() > 0;
            }
            for (StoreCommodity credit : commodity.getCredits())
            {
                if (credit.getQuantity() > 0)
                {
                    return true;
                }
            }
            return false;
        }
    };
}
