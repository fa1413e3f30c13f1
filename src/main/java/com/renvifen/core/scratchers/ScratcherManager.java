/*
 * Decides whether to open the scratcher dialog and acts as its delegate, counting owned tickets
 * across all scratcher line items. A static flag, set before the show and cleared on dismiss or on
 * a failed show, keeps a second dialog from opening; on large tablets that flag is the test, while
 * elsewhere the fragment manager is asked for a fragment under the dialog's tag. A
 * ScratcherGoneListener hears false when the dialog cannot be shown and true when a shown dialog
 * is dismissed.
 */
package com.renvifen.core.scratchers;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;

import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.scratchers.interfaces.ScratcherDialogDelegate;
import com.renvifen.core.scratchers.interfaces.ScratcherGoneListener;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

public class ScratcherManager implements ScratcherDialogDelegate {
    // Is scratcher currently showing?  This gets set to true when shown and false on dismiss.
    private static boolean showing = false;

    private String context;

    @Override
    public int getScratcherCount() {
        // Sums the quantities over every scratcher line item, so three of one type and two of
        // another give 5.
        int scratcherCount = 0;

        for (InventoryLineItem item : InventoryManager.getLineItemsForCategory(CommodityCategoryKey.Scratchers)) {
            scratcherCount += item.getQuantity();
        }

        return scratcherCount;
    }

    public void getAndShow(BaseActivity activity, final GenericPurchasingManager externalManager, final String context,
                           boolean alwaysShow, final ScratcherGoneListener scratcherGoneListener) {
        this.context = context;

        // alwaysShow opens the dialog even with zero tickets, where it offers the get-more button.
        if(getScratcherCount() > 0 || alwaysShow) {
            showDialog(activity, externalManager, scratcherGoneListener);
        } else if (scratcherGoneListener != null) {
            scratcherGoneListener.onScratcherGone(false);
        }
    }

    private void showDialog(BaseActivity activity, final GenericPurchasingManager externalPurchasingManager, final ScratcherGoneListener scratcherGoneListener) {
        if (activity == null || activity.isFinishingOrDestroyed()) {
            if (scratcherGoneListener != null) {
                scratcherGoneListener.onScratcherGone(false);
            }
        } else if (!showing(activity)) {
            showing = true;
            ScratcherDialog scratcherDialog = new ScratcherDialog()
                    .setDelegate(this)
                    .setExternalPurchasingManager(externalPurchasingManager)
                    .setCyderoPurchasingManager(CyderoPurchasingManager.getDefaultPurchasingManager());
            if (scratcherGoneListener != null) {
                scratcherDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        scratcherGoneListener.onScratcherGone(true);
                    }
                });
            }
            // Added after the gone listener, so onScratcherGone(true) runs while the flag is still
            // true.
            scratcherDialog.addOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showing = false;
                }
            });
            try {
                scratcherDialog.show(activity.getFragmentManager(), ScratcherDialog.TAG);
            } catch (IllegalStateException ise) {
                showing = false;
                if (scratcherGoneListener != null) {
                    scratcherGoneListener.onScratcherGone(false);
                }
            }
        }
    }

    /*
        On large tablets the static flag is used; otherwise the fragment manager is checked
     */
    private boolean showing(Activity activity) {
        boolean showing = ScratcherManager.showing;

        // Off large tablets the static flag is ignored and only a fragment under
        // ScratcherDialog.TAG counts as showing.
        if(!Config.isLargeTablet()) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            Fragment scratcherFragment = fragmentManager.findFragmentByTag(ScratcherDialog.TAG);
            showing = scratcherFragment != null;
        }

        return showing;
    }

    /**
     * Only reports the scratchers_enabled setting; getAndShow does not check it.
     */
    public boolean shouldShowScratcher() {
        return Settings.getMutableBoolean(R.bool.scratchers_enabled);
    }
}
