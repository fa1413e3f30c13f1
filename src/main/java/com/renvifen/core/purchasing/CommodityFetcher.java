/*
 * Builds a filtered and post-processed list of StoreCommodity values from the store helper. Each
 * with* call appends a predicate to a shared list and returns this, so calls can be chained;
 * withPostProcess instead replaces the single post-process function. get() filters
 * StoreHelper.getCommodities() right away. fetch() passes the private fetcherListener to
 * StoreHelper.getItems, so the same filtering and post-processing run inside its
 * onCommoditiesLoaded callback before the result goes to the listener set by withListener. disjoin
 * joins the combined predicates of several fetchers with FP.disjunctionPredicate into a new
 * fetcher.
 */
package com.renvifen.core.purchasing;

import com.android.internal.util.Predicate;
import com.cydero.functional.Endomorphism;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.Application;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Provides a convenient way to get a list of {@link StoreCommodity} from either cache or asynchronously.  This
 * framework is designed to make it simple to write your own filters on the fly as well as to provide convenience
 * functions for typically needed filters.
 */
public class CommodityFetcher
{
    private static final String TAG = CommodityFetcher.class.getCanonicalName();

    private StoreListener listener;
    /**
     * Predicates accumulate in call order, and applyPredicates joins them through
     * FP.conjunctionPredicate each time it runs.
     */
    private List<Predicate<StoreCommodity>> predicates = new ArrayList<Predicate<StoreCommodity>>();
    /**
     * Starts as FP.IDENTITY_FUNCTION, so without withPostProcess the filtered list is returned as
     * it is; withPostProcess overwrites this field, so only the last function given is used.
     */
    private Endomorphism<List<StoreCommodity>> endomorphism = FP.IDENTITY_FUNCTION;
    /**
     * Callback handed to StoreHelper.getItems: it filters first and then post-processes, so the
     * post-process function only sees the filtered list; if listener is still null when the
     * callback fires, the result is dropped.
     */
    private StoreListener fetcherListener = new StoreListener()
    {
        @Override
        public void onCommoditiesLoaded(List<StoreCommodity> commodities)
        {
            commodities = applyPredicates(commodities);
            commodities = endomorphism.evaluate(commodities);
            if (listener != null)
            {
                listener.onCommoditiesLoaded(commodities);
            }
        }
    };

    public CommodityFetcher()
    {}

    /**
     * Seeds the list with one predicate; disjoin uses this to wrap its combined predicate.
     */
    public CommodityFetcher(Predicate<StoreCommodity> predicate)
    {
        this.predicates.add(predicate);
    }

    public CommodityFetcher withListener(StoreListener listener)
    {
        this.listener = listener;
        return this;
    }

    public void fetch()
    {
        // Returns nothing; results arrive only through the listener, so withListener has to be
        // called before fetch.
        StoreHelper.getItems(fetcherListener);
    }

    public List<StoreCommodity> get()
    {
        // Same order as the callback path, filter and then post-process, applied to whatever
        // StoreHelper.getCommodities currently holds.
        return this.endomorphism.evaluate(applyPredicates(StoreHelper.getCommodities()));
    }


    /**
     * Projects each commodity's own key and tests it against commodityKeys through
     * addProjectionInCollectionPredicate.
     */
    public CommodityFetcher withCommodityKeys(CommodityKey... commodityKeys)
    {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<CommodityKey>()
        {
            @Override
            public CommodityKey imageForStoreCommodity(StoreCommodity storeCommodity)
            {
                return storeCommodity.getCommodityKey();
            }
        }, commodityKeys);
        return this;
    }

    /**
     * Unlike withCommodityKeys, projects getDenominationCommodityKey, so passing
     * CommodityKey.Dollar targets commodities denominated in Dollar.
     */
    public CommodityFetcher withDenominations(CommodityKey... commodityKeys)
    {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<CommodityKey>()
        {
            @Override
            public CommodityKey imageForStoreCommodity(StoreCommodity storeCommodity)
            {
                return storeCommodity.getDenominationCommodityKey();
            }
        }, commodityKeys);
        return this;
    }

    public CommodityFetcher withSkus(String... skus)
    {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<String>()
        {
            @Override
            public String imageForStoreCommodity(StoreCommodity storeCommodity)
            {
                return storeCommodity.getSku();
            }
        }, skus);
        return this;
    }

    /**
     * Pairs with getInStorePriceCategories, whose array can be passed straight in.
     */
    public CommodityFetcher withPriceCategories(Integer... priceCategories)
    {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<Integer>()
        {
            @Override
            public Integer imageForStoreCommodity(StoreCommodity storeCommodity)
            {
                return storeCommodity.getPriceCategory();
            }
        }, priceCategories);
        return this;

    }

    /**
     * Replaces any earlier post-process function rather than composing with it.
     */
    public CommodityFetcher withPostProcess(Endomorphism<List<StoreCommodity>> endomorphism)
    {
        this.endomorphism = endomorphism;
        return this;
    }

    private List<StoreCommodity> applyPredicates(List<StoreCommodity> items)
    {
        Predicate<StoreCommodity> predicate = getConjunctionPredicate();
        return FP.filter(predicate, items);
    }

    /**
     * Public so disjoin can read each source fetcher's combined predicate; it is built again from
     * the current list on every call.
     */
    public Predicate<StoreCommodity> getConjunctionPredicate()
    {
        return FP.conjunctionPredicate(predicates);
    }

    public CommodityFetcher withDisplayable()
    {
        Predicate<StoreCommodity> predicate = new Predicate<StoreCommodity>()
        {
            // Initialised when withDisplayable is called, not on each apply, so the parser used is
            // the one the Application held at that moment.
            StoreCommodityParser parser = Application.getInstance().getStoreCommodityParser();

            @Override
            public boolean apply(StoreCommodity storeCommodity)
            {
                return parser.isDisplayable(storeCommodity);
            }
        };
        predicates.add(predicate);
        return this;
    }

    public CommodityFetcher withCommodityCategoryKeys(CommodityCategoryKey... commodityCategoryKeys)
    {
        addProjectionInCollectionPredicate(new StoreCommodityProjection<CommodityCategoryKey>()
        {
            @Override
            public CommodityCategoryKey imageForStoreCommodity(StoreCommodity storeCommodity)
            {
                return storeCommodity.getCategoryKey();
            }
        }, commodityCategoryKeys);
        return this;
    }

    /**
     * Matches on the category of the denomination commodity, the category-level counterpart of
     * withDenominations.
     */
    public CommodityFetcher withPurchasableWith(CommodityCategoryKey... commodityCategoryKeys)
    {
        StoreCommodityProjection<CommodityCategoryKey> projection = new StoreCommodityProjection<CommodityCategoryKey>()
        {
            @Override
            public CommodityCategoryKey imageForStoreCommodity(StoreCommodity storeCommodity)
            {
                return storeCommodity.getDenominationCommodityCategoryKey();
            }
        };
        addProjectionInCollectionPredicate(projection, commodityCategoryKeys);
        return this;
    }

    public static Integer[] getInStorePriceCategories()
    {
        // Falls back to an empty array when the setting is absent, so callers can pass the result
        // on without a null check.
        Integer[] result = Settings.getMutableObject(R.string.in_store_price_categories, Integer[].class);
        if (result == null)
        {
            result = new Integer[0];
        }
        return result;
    }

    /**
     * Shared by every key-based filter: projection picks one value out of a commodity, and the
     * predicate tests that value against values. Arrays.asList wraps the varargs array once, at
     * call time, while the inner predicate runs per commodity. For withSkus("a", "b"), a commodity
     * is projected to getSku() and that string is handed to the FP.isInCollectionPredicate built
     * over ["a", "b"].
     */
    private <T> void addProjectionInCollectionPredicate(final StoreCommodityProjection<T> projection, T... values)
    {
        Collection<T> collection = Arrays.asList(values);
        final Predicate<T> isInPredicate = FP.isInCollectionPredicate(collection);
        Predicate<StoreCommodity> predicate = new Predicate<StoreCommodity>()
        {
            @Override
            public boolean apply(StoreCommodity storeCommodity)
            {
                T image = projection.imageForStoreCommodity(storeCommodity);
                return isInPredicate.apply(image);
            }
        };
        predicates.add(predicate);
    }


    /**
     * Extracts the single value that a key-based filter compares.
     */
    private interface StoreCommodityProjection<T>
    {
        public abstract T imageForStoreCommodity(StoreCommodity storeCommodity);
    }

    /**
     * Each source fetcher contributes only its conjunction predicate. Its listener and
     * post-process function are not copied, so the new fetcher starts with no listener and the
     * identity post-process.
     */
    public static CommodityFetcher disjoin(CommodityFetcher... fetchers)
    {
        return new CommodityFetcher(FP.disjunctionPredicate(
                FP.map(new Function<CommodityFetcher, Predicate<StoreCommodity>>()
                {
                    @Override
                    public Predicate<StoreCommodity> evaluate(CommodityFetcher commodityFetcher)
                    {
                        return commodityFetcher.getConjunctionPredicate();
                    }
                }, Arrays.asList(fetchers))));
    }
}
