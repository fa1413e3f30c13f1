/*
 * Runs one play of a scratcher ticket: it picks the prize the ticket pays out, if any, builds the
 * grid of prizes the player scratches, and then redeems the ticket against inventory and the
 * purchasing layer. determineAwards must finish first, because its fetch callback fills award,
 * teaserAward and backfillAwards, which getScratcherContents and redeem then read. Results and
 * errors go back through the ScratcherDelegate, some of them from fetch and purchase callbacks
 * rather than from the calling method. A static helper separately loads the scratcher packs on
 * sale and shows them in a list dialog for buying.
 */
package com.renvifen.core.scratchers;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.android.internal.util.Predicate;
import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.dialog.RootDialogBuilder;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.PurchasingPredicates;
import com.renvifen.core.purchasing.StoreCommodityComparator;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.scratchers.interfaces.ScratcherDelegate;
import com.renvifen.core.store.views.RowView;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import timber.log.Timber;

public class ScratcherController {
    private static final String TAG = ScratcherController.class.getCanonicalName();

    /**
     * The prize this ticket pays out, or null for a losing ticket; it stays null until the
     * determineAwards callback has run.
     */
    private StoreCommodity award;

    /**
     * Number of award copies put into the grid; every other entry is added at most winningQuantity
     * - 1 times, so only the award can reach this count.
     */
    private int winningQuantity = 3;
    /**
     * Upper bound on grid cells; with the defaults, the 3 award cells leave 3 cells for teaser and
     * backfill.
     */
    private int totalQuantity = 6;
    /**
     * The owned ticket being played; its commodity key selects the award and is the key that
     * redeem spends or restores.
     */
    private InventoryLineItem scratcherToSpend;
    private ScratcherDelegate scratcherDelegate;
    
    /**
     * shown in the scratcher as a tease; never the same quantity as the award
     */
    private StoreCommodity teaserAward;

    /**
     * filler awards if we don't naturally fill up the scratcher with awards
     * we use the very same awards to fill out the scratcher, so we have to
     * scramble the scratcher.
     */
    private List<StoreCommodity> backfillAwards;
    
    public ScratcherController(InventoryLineItem scratcherToSpend, ScratcherDelegate scratcherDelegate) {
        this.scratcherToSpend = scratcherToSpend;
        this.scratcherDelegate = scratcherDelegate;

        // Rejects any line item outside the Scratchers category with IllegalArgumentException, so
        // no controller is returned for it.
        if (!CommodityCategoryKey.Scratchers.equals(scratcherToSpend.getCategoryKey())) {
            throw new IllegalArgumentException("ScratcherController must be initialized with a scratcher item; got category "+scratcherToSpend.getCategoryKey());
        }
    }

    /**
     * Fetches the commodities that scratchers can buy and, in the callback, sets award,
     * teaserAward and backfillAwards before reporting the award. A null list reports
     * onInventoryError instead and leaves the fields untouched.
     */
    public void determineAwards() {
        new CommodityFetcher()
                .withPurchasableWith(CommodityCategoryKey.Scratchers)
                .withListener(new StoreListener() {
                    @Override
                    public void onCommoditiesLoaded(List<StoreCommodity> possibleAwards) {
                        if (possibleAwards == null) {
                            scratcherDelegate.onInventoryError();
                        } else {
                            // The award must have a denomination key equal to this ticket's
                            // commodity key and also pass CREDITS_SOMETHING_USEFUL; when nothing
                            // passes, award stays null and the ticket loses.
                            award = FP.find(FP.conjunctionPredicate(new Predicate<StoreCommodity>() {
                            @Override
                            public boolean apply(StoreCommodity item) {
                                return scratcherToSpend.getCommodityKey().equals(item.getDenominationCommodityKey());            
                            }}, PurchasingPredicates.CREDITS_SOMETHING_USEFUL), possibleAwards);

                        if (award != null) {
                            // Taking the award out of the fetched list keeps it from being chosen
                            // again as teaser or backfill.
                            possibleAwards.remove(award);
                        }
                        Timber.d("Will be awarding %s for scratcher %s", award, scratcherToSpend);
                        
                        // find a tease award, that is, one that is not the award
                        List<StoreCommodity> teases = FP.filter(new Predicate<StoreCommodity>() {
                            @Override
                            public boolean apply(StoreCommodity item) {
                                // Drops every commodity with the same quantity as the award, so no
                                // teaser or backfill cell shows the winning amount; with no award,
                                // every remaining commodity qualifies.
                                return award == null || item.getQuantity() != award.getQuantity();
                            }}, possibleAwards);
                        
                        if (!teases.isEmpty()) {
                            Collections.sort(teases, StoreCommodityComparator.QUANTITY_COMPARATOR);
                            // Removes the randomly chosen teaser from the list, so it cannot also
                            // turn up as backfill.
                            teaserAward = teases.remove(new Random().nextInt(teases.size()));
                        }
                        
                        // The same list, now without the award and the teaser and still sorted by
                        // quantity, becomes the backfill.
                        backfillAwards = teases;

                            // This runs even when award is null, which is how a losing ticket is
                            // signalled.
                            scratcherDelegate.onAwardDetermined(award);
                        }
                    }
                })
                .fetch();
    }

    /**
     * Builds the grid in order: winningQuantity copies of the award, up to winningQuantity - 1
     * copies of the teaser, then shuffled backfill, stopping at totalQuantity cells. With the
     * defaults, an award, a teaser and backfill [A, B] give 3 award cells and 2 teaser cells;
     * backfill [A, A, B, B] is shuffled and only its first entry fits, making 6. The list is
     * shorter when too few commodities exist, and empty if determineAwards has not finished.
     */
    public List<StoreCommodity> getScratcherContents() {
        List<StoreCommodity> scratcherContent = new ArrayList<StoreCommodity>(totalQuantity);
        
        int i = 0;
        
        // winning prize
        if (award != null) {
            for (i = 0; i < winningQuantity; i++) {
                scratcherContent.add(award);
            }
        }

        // teaser prize
        if (teaserAward != null) {
            // The size guard keeps the teaser from pushing the grid past totalQuantity.
            for (i = 0; i < winningQuantity - 1 && scratcherContent.size() < totalQuantity; i++) {
                scratcherContent.add(teaserAward);
            }
        }

        // step 3: put in 2 of any prize until we're full up and
        // out of prizes
        if (backfillAwards != null) {
            // Each backfill commodity contributes winningQuantity - 1 copies, one short of a win,
            // before the shuffle decides which of them fit.
            List<StoreCommodity> backfill = new ArrayList<StoreCommodity>((winningQuantity - 1) * backfillAwards.size());
            for (StoreCommodity fill : backfillAwards) {
                for (i = 0; i < winningQuantity - 1; i++) {
                    backfill.add(fill);
                }
            } 
            
            // Shuffling first means the leftover cells come from random backfill commodities
            // rather than always the lowest quantities of the sorted list.
            Collections.shuffle(backfill);
            
            for (StoreCommodity fill : backfill) {
                if (scratcherContent.size() >= totalQuantity) {
                    break;
                }
                scratcherContent.add(fill);
            }
        }
        return scratcherContent;
        
    }

    /**
     * Spends the ticket and hands out the award. A losing ticket goes through requestCredit with
     * quantity -1, and the delegate hears onRedeemInitiated and onRedeemSuccess at once, both with
     * null. A winning ticket is subtracted locally first, and the award is then bought through a
     * purchasing manager whose listener reports the outcome later.
     */
    public void redeem() {
        if (award == null) {
            final InventoryLineItem scratcher = new InventoryLineItem();
            scratcher.setCommodityKey(scratcherToSpend.getCommodityKey());
            scratcher.setQuantity(-1);

            InventoryManager.requestCredit("Spending a non-winning scratcher", scratcher);
            scratcherDelegate.onRedeemInitiated(null);
            scratcherDelegate.onRedeemSuccess(null);
        } else {
            InventoryLineItem scratcher = new InventoryLineItem();
            scratcher.setCommodityKey(scratcherToSpend.getCommodityKey());
            scratcher.setQuantity(1);

            // The ticket leaves inventory before the purchase starts; onError below adds it back
            // if the award cannot be credited.
            InventoryManager.subtract(scratcher);
            CyderoPurchasingManager purchasingManager = new CyderoPurchasingManager();
            // The listener is installed before purchase is called below, so purchase results reach
            // the delegate.
            purchasingManager.initialize(null, null, new GenericPurchasingListener() {
                @Override
                public void onPurchasingSupported(boolean isSupported) {
                    // do nothing here
                }

                @Override
                public void onSuccess(List<StoreCommodity> creditedItems) {
                    scratcherDelegate.onRedeemSuccess(creditedItems);
                }

                @Override
                public void onError() {
                    scratcherDelegate.onRedeemFailure();
                    /**
                     * we've removed the scratcher, but we didn't award the prize.
                     * Put the scratcher back in our inventory.
                     */
                    InventoryLineItem scratcher = new InventoryLineItem();
                    scratcher.setCommodityKey(scratcherToSpend.getCommodityKey());
                    scratcher.setQuantity(1);

                    InventoryManager.add(scratcher);
                }

                @Override
                public void onCancel() {
                    // do nothing here
                }
            });

            // onRedeemInitiated already receives the award as a one-item list before the purchase
            // result; onRedeemSuccess later gets whatever the purchasing manager reports as
            // credited.
            List<StoreCommodity> creditedItems = new ArrayList<StoreCommodity>();
            creditedItems.add(award);
            scratcherDelegate.onRedeemInitiated(creditedItems);

            purchasingManager.purchase(award);
        }
    }

    /**
     * Show a dialog so the user can purchase a scratcher via IAP.
     *
     * @param activity The activity to use to get the dialog
     * @param manager  The manager to handle the purchase
     */
    public static void showScratcherPurchaseDialog(final Activity activity, final GenericPurchasingManager manager) {
        // Once the packs load, this shows them as rows in a list dialog; tapping a row buys that
        // commodity through the given manager, and each showing is logged as a store view in the
        // scratchers context.
        StoreListener listener = new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> list) {
                RootDialogBuilder builder = new ListBodyDialogBuilder<StoreCommodity>(activity).withList(list)
                                                                                               .withProvider(new RowView.RowViewProvider())
                                                                                               .withListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
                                                                                                   @Override
                                                                                                   public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, StoreCommodity storeCommodity) {
                                                                                                       manager.purchase(storeCommodity);
                                                                                                   }
                                                                                               })
                                                                                               .withDefaultHeader(Application.getContext().getString(R.string.dialog_scratcher_purchase_title));
                builder.show();
                Application.getAnalytics().log(new DiceEvents.StoreShown(Enums.IapContext.SCRATCHERS));
            }
        };

        // Asks for UnknownScratcher offers bought with IAP currency; the dialog is built only
        // inside the fetch callback.
        new CommodityFetcher().withCommodityKeys(CommodityKey.UnknownScratcher)
                              .withPurchasableWith(CommodityCategoryKey.IAPCurrency)
                              .withListener(listener)
                              .fetch();
    }

}
