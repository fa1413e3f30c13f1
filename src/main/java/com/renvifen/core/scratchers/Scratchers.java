/*
 * Static entry point that forwards every scratcher request to a single ScratcherManager held in a
 * static field. The manager is created on first use, so all callers in the process share its
 * state.
 */
package com.renvifen.core.scratchers;

import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.scratchers.interfaces.ScratcherGoneListener;
import com.renvifen.core.shared.BaseActivity;

public class Scratchers {

    private static ScratcherManager manager;

    /**
     * Creates the manager on the first call only; later calls return the same instance.
     */
    private static ScratcherManager getManager() {

        if(manager == null) {
            manager = new ScratcherManager();
        }

        return manager;
    }

    public static void getAndShow(BaseActivity activity, GenericPurchasingManager externalManager,
                                  String context, boolean forceDisplay, ScratcherGoneListener scratcherGoneListener) {

        getManager().getAndShow(activity, externalManager, context, forceDisplay, scratcherGoneListener);
    }

    public static void getAndShow(BaseActivity activity, GenericPurchasingManager externalManager,
                                  String context, boolean forceDisplay) {

        // Passes a null listener, so callers using this overload get no callback when the
        // scratcher goes away.
        getAndShow(activity, externalManager, context, forceDisplay, null);
    }

    public static boolean shouldShowScratcher() {

        return getManager().shouldShowScratcher();
    }
}
