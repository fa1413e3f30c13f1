/*
 * Handles store links by turning a link's parameters into either a store-screen Intent or a direct
 * purchase. execute reads the "Sku" parameter and sets up a purchasing manager for that commodity.
 * It then triggers the purchase on the UI thread after a half-second delay on a background thread.
 * The optional "Context" parameter is parsed as an integer purchase context and defaults to LINK.
 * A shared function rewrites SKU strings for the Amazon store.
 */
package com.renvifen.core.purchasing;

import android.content.Intent;

import com.cydero.functional.Endomorphism;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.List;
import java.util.Map;

public class StoreLink extends LinkAction {
    /**
     * On Amazon builds this replaces every "goog" with "amzn", so "goog_pack" becomes "amzn_pack";
     * on other stores the string is returned unchanged.
     */
    public static final Function<String, String> CONVERT_STORE_FUNCTION = new Endomorphism<String>() {
        @Override
        public String evaluate(String s) {
            if (Config.STORE == Enums.Store.AmazonMarketplace) {
                return s.replace("goog", "amzn");
            } else {
                return s;
            }
        }
    };

    public StoreLink(Action action, Map<String, String> params) {
        super(action, params);
    }

    @Override
    public Intent toIntent() {
        // Opens the store screen and passes along the purchase context taken from the link's
        // parameters.
        return new Intents.Builder("store.VIEW").add("store.startContext", getContext()).toIntent();
    }

    @Override
    public void execute(final BaseActivity activity) {
        final String sku = params.get("Sku");
        final StoreCommodity commodity = new StoreCommodity(sku);
        // Nothing happens when the link carries no SKU.
        if (sku != null) {
            final GenericPurchasingManager manager = GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(commodity);
            // The activity is passed as both of the first two arguments, and the manager is
            // initialized before its context is set and before purchase is called.
            manager.initialize(activity, activity, new DefaultPurchasingListener());
            manager.setContext(getContext());
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Waits half a second before purchasing; an interrupt ends the wait early,
                        // and the purchase still proceeds.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {}

                    // The purchase is posted back to the UI thread because run() executes on the
                    // background thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            manager.purchase(commodity);
                        }
                    });
                }
            }.start();
        }
    }

    private Enums.IapContext getContext() {
        String contextParameter = params.get("Context");
        if (contextParameter != null) {
            // A non-numeric "Context" value throws NumberFormatException from parseInt.
            int contextId = Integer.parseInt(contextParameter);
            return Enums.IapContext.fromValue(contextId);
        } else {
            return Enums.IapContext.LINK;
        }
    }

    public static List<String> cleanSkus(List<String> skusString) {
        // Applies the store conversion to each SKU and returns the mapped list.
        return FP.map(CONVERT_STORE_FUNCTION, skusString);
    }
}
