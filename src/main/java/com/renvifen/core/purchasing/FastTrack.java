/*
 * Decides whether to offer a quick in-game purchase and then either buys it at once or shows a
 * list dialog. The layout comes from a settings integer mapped through FastTrackLayout.valueOf,
 * and UNKNOWN means the feature is off. doFastTrack chooses the commodities for that layout and
 * sets the layout's IAP context on both purchasing managers. It then auto-buys or posts showDialog
 * to the UI thread, and both paths buy through purchase, which picks a manager by denomination.
 */
package com.renvifen.core.purchasing;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.store.views.RowView;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.List;

public class FastTrack
{
    /**
     * Each layout pairs the integer stored in settings with the IAP context later set on the
     * purchasing managers; UI_PRESENTATION_MINI_STORE shares FAST_TRACK_OPTION_5 with
     * UI_PRESENTATION_MULTIPLE.
     */
    public enum FastTrackLayout
    {
        UNKNOWN(0, Enums.IapContext.NONE),
        AUTO_BUY(3, Enums.IapContext.FAST_TRACK_OPTION_3),
        UI_PRESENTATION_SINGLE(4, Enums.IapContext.FAST_TRACK_OPTION_4),
        UI_PRESENTATION_MULTIPLE(5, Enums.IapContext.FAST_TRACK_OPTION_5),
        UI_PRESENTATION_MINI_STORE(55, Enums.IapContext.FAST_TRACK_OPTION_5);

        private int layoutId = 0;
        private Enums.IapContext iapContext = Enums.IapContext.NONE;

        FastTrackLayout(int layoutId, Enums.IapContext iapContext)
        {
            this.layoutId = layoutId;
            this.iapContext = iapContext;
        }

        /**
         * Overloads the built-in valueOf(String) with a linear search by layoutId; an id that
         * matches no constant, such as 7, gives UNKNOWN rather than null.
         */
        public static FastTrackLayout valueOf(int value)
        {
            for (FastTrackLayout layout : values())
            {
                if (layout.getLayoutId() == value)
                {
                    return layout;
                }
            }
            return UNKNOWN;
        }

        public int getLayoutId()
        {
            return layoutId;
        }

        public Enums.IapContext getIapContext()
        {
            return iapContext;
        }
    }

    public static boolean isFastTrackEnabled()
    {
        FastTrackLayout layout = FastTrackLayout.valueOf(Settings.getMutableInt(R.integer.ab_iap_fast_track_layout));
        return layout != FastTrackLayout.UNKNOWN;
    }

    public static boolean doFastTrack(final Activity activity, final GenericPurchasingManager manager, final CyderoPurchasingManager cyderoManager, final IntentHandler intentHandler, FastTrackLayout fastTrackLayout, final Enums.IapContext iapContext)
    {
        boolean shown = false;

        // Logged before any commodity is looked up, so it is recorded even when the method ends up
        // showing nothing.
        Application.getAnalytics().log(new DiceEvents.StoreShown(iapContext));

        // Index into the BonusRolls list, used only by the single and auto-buy layouts.
        int fastTrackIndex = Settings.getMutableInt(R.integer.ab_iap_fast_track);

        if (fastTrackLayout == null) {
            fastTrackLayout = FastTrackLayout.valueOf(Settings.getMutableInt(R.integer.ab_iap_fast_track_layout));
        }

        List<StoreCommodity> fastTracks = null;
        // UNKNOWN has no case, so fastTracks stays null and the method returns false.
        switch (fastTrackLayout) {
            case UI_PRESENTATION_SINGLE:
            case AUTO_BUY:
                // With index 2 and five BonusRolls results, the list is cut to the third one
                // alone; with index 5 it becomes null and nothing is offered. A negative index
                // skips this block and falls through to the SKU lookup, which then uses the SKU
                // list stored for the current layout.
                if (fastTrackIndex >= 0) {
                    fastTracks = new CommodityFetcher().withCommodityKeys(CommodityKey.BonusRolls).get();
                    if (fastTrackIndex < fastTracks.size())
                    {
                        fastTracks = fastTracks.subList(fastTrackIndex, fastTrackIndex + 1);
                    }else {
                        fastTracks = null;
                    }
                    break;
                }

            //INTENTIONAL FALL-THROUGH
            case UI_PRESENTATION_MULTIPLE:
            case UI_PRESENTATION_MINI_STORE:
                FastTrackSkus skus = Settings.getMutableObject(R.string.ab_iap_fast_track_skus, FastTrackSkus.class);
                // The SKU list for each layout comes from one settings object and is passed
                // through StoreLink.cleanSkus before matching.
                List<String> skuList = skus.get(fastTrackLayout);
                skuList = StoreLink.cleanSkus(skuList);
                String[] skuArray = skuList.toArray(new String[skuList.size()]);
                fastTracks = new CommodityFetcher().withSkus(skuArray).get();
            break;
        }

        boolean showFastTrack = fastTracks != null && !fastTracks.isEmpty();

        if (showFastTrack) {
            // setContext ORs the layout's context bits into each manager's mask, so they add to
            // any bits already set.
            manager.setContext(fastTrackLayout.getIapContext());
            cyderoManager.setContext(fastTrackLayout.getIapContext());

            switch (fastTrackLayout) {
                case AUTO_BUY:
                    // Auto-buy takes the first commodity of the list chosen above, with no UI.
                    purchase(manager, cyderoManager, fastTracks.get(0));
                    shown = true;
                    break;

                case UI_PRESENTATION_SINGLE:
                case UI_PRESENTATION_MULTIPLE:
                case UI_PRESENTATION_MINI_STORE:
                // Copied into final locals so the anonymous Runnable can capture them.
                final List<StoreCommodity> onUiThread = fastTracks;
                final FastTrackLayout finalFastTrackLayout = fastTrackLayout;
					activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showDialog(activity, manager, cyderoManager, onUiThread, intentHandler, finalFastTrackLayout,
                                iapContext);
                    }
                });
                // Set as soon as the dialog is posted, before it is actually on screen.
                shown = true;
                break;
            }
        }
        return shown;
    }

    private static void showDialog(Activity activity, final GenericPurchasingManager manager, final CyderoPurchasingManager cyderoManager, List<StoreCommodity> list, IntentHandler intentHandler, FastTrackLayout fastTrackLayout, final Enums.IapContext iapContext)
    {
        ListBodyDialogBuilder<StoreCommodity> dialog = new ListBodyDialogBuilder<StoreCommodity>(activity)
                .withList(list)
                .withProvider(new RowView.RowViewProvider())
                .withListener(new ItemAwareOnItemClickListener<StoreCommodity>()
                {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id, StoreCommodity storeItem)
                    {
                        purchase(manager, cyderoManager, storeItem);
                    }
                });


        // The fast-track processor is given the builder before show is called, together with the
        // intent handler, the layout, the manager and the caller's iapContext.
        Application.getInstance().getFastTrackProcessor().process(dialog, intentHandler, fastTrackLayout, manager,
                iapContext);



        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        dialog.show();
    }

    private static void purchase(GenericPurchasingManager manager, CyderoPurchasingManager cyderoPurchasingManager,
                                 StoreCommodity commodity) {

        // Dollar-denominated items go through the passed manager; every other denomination goes
        // through the Cydero manager.
        if (commodity.getDenominationCommodityKey().equals(CommodityKey.Dollar)) {
            manager.purchase(commodity);
        } else {
            cyderoPurchasingManager.purchase(commodity);
        }
    }
}
