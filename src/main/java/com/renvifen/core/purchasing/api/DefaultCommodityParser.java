/*
 * Supplies the default store presentation rules for commodities. Scratcher bundles are collapsed
 * into one summed item, rows and icons are chosen by category, key and quantity, and quantity
 * labels are built for single items and bundles. getDrawable delivers its image through the
 * listener synchronously before it returns. The remaining overrides give fixed behavior: the price
 * as the button text, the DEFAULT button state, a toast for unpurchasable items, and a
 * scratcher-only preview action. getDefaultStoreFetcher describes which commodities the default
 * store lists.
 */
package com.renvifen.core.purchasing.api;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.store.StoreCommodityView;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Performs store-specific customizations on a commodity model before it is displayed.
 */
public class DefaultCommodityParser implements StoreCommodityParser {
    private static final String TAG = DefaultCommodityParser.class.getCanonicalName();

    public StoreCommodity preProcessCommodity(StoreCommodity commodity) {

        StoreCommodity newCommodity;
        // Only Scratchers bundles are rewritten; every other commodity is returned as the same
        // instance.
        if (commodity.isBundle() && commodity.getCategoryKey().equals(CommodityCategoryKey.Scratchers)) {
            try {
                newCommodity = commodity.clone();
                int quantity = 0;
                for (StoreCommodity credit : commodity.getCredits()) {
                    // Sums quantities across credits, so credits of 3 and 2 give the clone a
                    // quantity of 5.
                    quantity += credit.getQuantity();
                }
                newCommodity.setQuantity(quantity);
                List<StoreCommodity> credits = new ArrayList<StoreCommodity>();
                // Keeps only the first credit, which requires at least one credit or get(0)
                // throws.
                credits.add(commodity.getCredits().get(0));
                newCommodity.setCredits(credits);
            } catch (CloneNotSupportedException e) {
                // A clone failure is rethrown unchecked, so callers need no checked handling.
                throw new RuntimeException(e);
            }
        } else {
            newCommodity = commodity;
        }
        return newCommodity;
    }

    public int getRowLayout(StoreCommodity commodity) {
        // Scratchers rows use the layout without an image; all other categories use the standard
        // row.
        if (commodity.getCategoryKey().equals(CommodityCategoryKey.Scratchers)) {
            return R.layout.fragment_store_commodity_row_no_image;
        } else {
            return R.layout.fragment_store_commodity_row;
        }
    }

    public TitleSubtitle getQuantityText(StoreCommodity commodity) {
        TitleSubtitle returnValue;
        if (commodity.isBundle()) {
            List<StoreCommodity> credits = commodity.getCredits();
            // With two credits the first is the title and the second, prefixed with "+", is the
            // subtitle.
            if (credits.size() == 2) {
                returnValue =
                        new TitleSubtitle(getNonBundleQuantityText(credits.get(0)),
                                getNonBundleQuantityText(credits.get(1)).prependToTitle("+"));
            } else if (credits.size() == 3) {
                // With three credits the second and third, each prefixed with "+", are merged
                // through a nested TitleSubtitle's text into one subtitle.
                returnValue =
                        new TitleSubtitle(getNonBundleQuantityText(credits.get(0)),
                                new TitleSubtitle(getNonBundleQuantityText(credits.get(1)).prependToTitle("+"),
                                        getNonBundleQuantityText(credits.get(2)).prependToTitle("+")).getText());
            } else {
                // Any other credit count shows the first credit plus a generic bonus string; an
                // empty credit list throws at get(0).
                returnValue =
                        new TitleSubtitle(getNonBundleQuantityText(commodity.getCredits().get(0)),
                                Settings.getMutableString(R.string.store_commodity_bonus_multiple));
            }
        } else {
            returnValue = getNonBundleQuantityText(commodity);
        }

        return returnValue;
    }

    private TitleSubtitle getNonBundleQuantityText(StoreCommodity commodity) {
        TitleSubtitle appendText;
        CommodityCategoryKey categoryKey = commodity.getCategoryKey();
        // Coins are labelled with the BonusRolls title and the bonus-roll icon, the same as bonus
        // rolls.
        if (categoryKey.equals(CommodityCategoryKey.BonusRolls) || categoryKey.equals(CommodityCategoryKey.Coins)) {
            appendText = CommodityKey.BonusRolls.getTitle(commodity.getQuantity());
            appendText.applySpan(null,
                    new ImageSpan(Application.getContext(), R.drawable.icon_commodity_bonus_roll_store));
        } else {
            appendText = commodity.getCommodityKey().getTitle(commodity.getQuantity());
        }

        return appendText;
    }

    /**
     * Passes the icon for this commodity to the listener
     *
     * @param listener    What to do with the image
     * @return true if an image is set, false if not
     */
    public boolean getDrawable(final StoreCommodity commodity, final StoreCommodity.CommodityImageListener listener)
    {
        final boolean hasImage;
        CommodityCategoryKey categoryKey = commodity.getCategoryKey();
        if (categoryKey.equals(CommodityCategoryKey.BonusRolls) || categoryKey.equals(CommodityCategoryKey.Coins)) {
            hasImage = true;
            // The listener is called before this method returns, so the drawable is available by
            // the time it returns.
            listener.onDrawableLoaded(getCurrencyDrawable(commodity));
        } else if (categoryKey.equals(CommodityCategoryKey.Advertisements) || categoryKey.equals(CommodityCategoryKey.TournamentEntries)) {
            hasImage = true;
            listener.onDrawableLoaded(getSubscriptionDrawable(commodity));
        } else if (categoryKey.equals(CommodityCategoryKey.Scratchers)) {
            hasImage = true;
            listener.onDrawableLoaded(getScratcherDrawable(commodity));
        } else {
            hasImage = false;
            // An empty ShapeDrawable is still delivered, so the listener always gets exactly one
            // callback.
            listener.onDrawableLoaded(new ShapeDrawable());
        }

        return hasImage;
    }

    private Drawable getScratcherDrawable(StoreCommodity commodity) {
        int resourceId;
        // Quantities 0–3 map to small, 4–6 to medium and 7 or more to large; a quantity of 5 gives
        // medium.
        if (commodity.getQuantity() < 4) {
            resourceId = R.drawable.iap_icon_scratcher_small;
        } else if (commodity.getQuantity() < 7) {
            resourceId = R.drawable.iap_icon_scratcher_medium;
        } else {
            resourceId = R.drawable.iap_icon_scratcher_large;
        }
        return Res.getDrawable(resourceId);
    }

    private Drawable getSubscriptionDrawable(StoreCommodity commodity) {
        // Subscription drawables
        int resourceId;
        // Zero-length subscriptions and INVENTORY items use the "forever" icon; otherwise 30 days
        // or more give the month icon and shorter lengths give the week icon, so 7 gives week.
        if (commodity.getSubscriptionLengthDays() != 0 && commodity.getItemType() != Enums.CommodityItemType.INVENTORY) {
            if (commodity.getSubscriptionLengthDays() >= 30) {
                resourceId = R.drawable.iap_icon_month;

            } else {
                resourceId = R.drawable.iap_icon_week;
            }
        } else {
            resourceId = R.drawable.iap_icon_forever;
        }
        return Res.getDrawable(resourceId);
    }

    private Drawable getCurrencyDrawable(StoreCommodity commodity) {
        Drawable d;
        String name = commodity.getLocalImageName();
        if (name != null) {
            // A named local image is looked up by name; otherwise a fixed default icon is used.
            d = Res.getDrawable(name);
        } else {
            d = Res.getDrawable(R.drawable.iap_v1_icon_00);
        }
        return d;
    }

    @Override
    public Runnable getUnpurchaseableAction(StoreCommodity commodity, BaseFragment storeFragment,
                                            StoreCommodity.CommodityRunnableListener listener) {

        // Ignores all three arguments; the runnable only shows a fixed toast.
        return new Runnable() {

            @Override
            public void run() {
                SafeToast.show("This item is currently unavailable for purchase", Toast.LENGTH_LONG);
            }
        };
    }

    @Override
    public String getPurchaseButtonText(StoreCommodity commodity) {
        return commodity.getPriceText();
    }

    @Override
    public StoreCommodityView.PurchaseButtonState getPurchaseButtonState(StoreCommodity commodity) {
        // Every commodity gets the DEFAULT button state.
        return StoreCommodityView.PurchaseButtonState.DEFAULT;
    }

    @Override
    public View.OnClickListener getPreviewButtonAction(StoreCommodity commodity, final Activity activity) {
        if (CommodityCategoryKey.Scratchers.equals(commodity.getCategoryKey())) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Assumes the hosting activity is a BaseActivity; any other activity causes a
                    // ClassCastException on tap.
                    Scratchers.getAndShow((BaseActivity)activity, ((BaseActivity)activity).getPurchasingManager(), "Store", true);
                }
            };

        } else {
            // A null return means non-scratcher commodities get no preview action.
            return null;
        }
    }

    @Override
    public boolean isDisplayable(StoreCommodity commodity) {
        // No commodity is filtered out by this parser.
        return true;
    }

    public CommodityFetcher getDefaultStoreFetcher() {
        // Builds a new fetcher on each call, limited to dollar-priced bonus rolls in the in-store
        // price categories that are displayable.
        return new CommodityFetcher().withDenominations(CommodityKey.Dollar)
                .withCommodityKeys(CommodityKey.BonusRolls)
                .withPriceCategories(CommodityFetcher.getInStorePriceCategories())
                .withDisplayable();
    }



}
