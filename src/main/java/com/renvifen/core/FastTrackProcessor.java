/*
 * Fills the fast-track purchase popup with a currency header and a footer that opens the store.
 * Application hands out DiceFastTrackProcessor, a type that must be this class or a subclass of
 * it, through getFastTrackProcessor.
 */
package com.renvifen.core;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.yahtzee.R;

public class FastTrackProcessor {
    private static final String TAG = FastTrackProcessor.class.getCanonicalName();

    public void process(final ThreePartPopupDialogBuilder dialogBuilder, final IntentHandler intentHandler, final FastTrack.FastTrackLayout fastTrackLayout, final GenericPurchasingManager manager, Enums.IapContext iapContext) {
        dialogBuilder.withDefaultHeader(R.string.fragment_store_fast_track_purchase_extra_currency);
        // The footer is inflated with the builder's activity as its context.
        dialogBuilder.setFooterView(getGoToStoreFooter(dialogBuilder.getActivity(), intentHandler, manager));
    }

    private View getGoToStoreFooter(final Context context, final IntentHandler intentHandler, final GenericPurchasingManager manager) {
        // Inflated without a parent, so layout parameters on the XML root element are not applied,
        // and the whole footer view takes the click.
        View footer = LayoutInflater.from(context).inflate(R.layout.dialog_fasttrack_footer_store, null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start context is a bitwise OR, so bits already set in the manager's context
                // are kept and the FAST_TRACK_MORE bits are added; OR-ing a bit that is already
                // set leaves the value unchanged. The intent goes through the handler rather than
                // being started directly.
                final Intent intent = new Intents.Builder("store.VIEW")
                        .add("store.startContext", manager.getContext() |
                                Enums.IapContext.FAST_TRACK_MORE.getValue()).toIntent();
                intentHandler.handleIntent(intent);
            }
        });
        return footer;
    }
}
