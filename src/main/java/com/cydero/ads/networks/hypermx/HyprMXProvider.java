/*
 * Adapts the HyprMX SDK to the incentivized ad provider interface and holds at most one prepared
 * presentation at a time. The constructor sets up the SDK singleton with the configured
 * distributor and property ids. loadIncentivized prepares a new presentation and stores it only
 * when offers arrive, so isIncentivizedReady turns true after that callback. showIncentivized uses
 * up the stored presentation, so each successful load allows one show. invalidateIncentivized also
 * drops it and tells every registered invalidation listener.
 */
package com.cydero.ads.networks.hypermx;

import android.app.Activity;
import android.content.Context;

import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXPresentation;
import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.OfferHolder;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedInvalidationListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.List;

public class HyprMXProvider extends EmptyActivityLifecycleCallbacks implements IncentivizedAdProvider {
    /**
     * Set only in the offers-available callback and cleared by both show and invalidate; null
     * means nothing can be shown.
     */
    private HyprMXPresentation loadedAd;
    /**
     * Duplicates are kept out by registerIncentivizedInvalidationListener, so each listener is
     * notified once per invalidation.
     */
    private List<IncentivizedInvalidationListener> incentivizedInvalidationListenerList = new ArrayList<>();

    public HyprMXProvider(Context context, HyprMXConfig config) {
        // Passes the application context rather than the given one, so the SDK singleton does not
        // hold on to an Activity.
        HyprMXHelper.getInstance(context.getApplicationContext(), config.distributorId, config.propertyId, null);
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.HyperMx, AdType.NONE, EventType.AD_NETWORK_CONFIGURED);
    }

    @Override
    public void loadIncentivized(Activity activity, final IncentivizedProviderLoadListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.HyperMx, AdType.INCENTIVIZED, EventType.AD_LOAD_REQUESTED);
        // A fresh presentation is created for each load but stored only on success, so a failed
        // load leaves any earlier loadedAd in place.
        final HyprMXPresentation presentation = new HyprMXPresentation();
        presentation.prepare(new OfferHolder.OnOffersAvailableResponseReceivedListener() {
            @Override
            public void onOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.HyperMx, AdType.INCENTIVIZED, EventType.AD_LOAD_SUCCEEDED);
                loadedAd = presentation;
                listener.onIncentivizedReady();
            }

            @Override
            public void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
                AdFailureReason failureReason = AdFailureReason.NO_AD_AVAILABLE;
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.HyperMx, AdType.INCENTIVIZED, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(failureReason));
                listener.onFailure(failureReason);
            }

            @Override
            public void onError(int i) {
                // The SDK's integer error code is ignored; every error is reported as UNSPECIFIED.
                AdFailureReason failureReason = AdFailureReason.UNSPECIFIED;
                AdLog.log(SystemLayer.PROVIDER, AdNetwork.HyperMx, AdType.INCENTIVIZED, EventType.AD_LOAD_FAILED, AdLog.reasonExtra(failureReason));
                listener.onFailure(failureReason);
            }
        });
    }

    @Override
    public void showIncentivized(Activity activity, IncentivizedProviderShowListener listener) {
        AdLog.log(SystemLayer.PROVIDER, AdNetwork.HyperMx, AdType.INCENTIVIZED, EventType.AD_DISPLAY_REQUESTED);
        // The show listener is told before show() runs. The field is cleared afterwards, so a
        // second call fails with NO_AD_AVAILABLE until the next successful load.
        if (loadedAd != null) {
            listener.onIncentivizedAdShown();
            loadedAd.show(activity);
            loadedAd = null;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.HyperMx, AdType.INCENTIVIZED, EventType.AD_DISPLAYED);
        } else {
            AdFailureReason failureReason = AdFailureReason.NO_AD_AVAILABLE;
            AdLog.log(SystemLayer.PROVIDER, AdNetwork.HyperMx, AdType.INCENTIVIZED, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra(failureReason));
            listener.onFailure(failureReason);
        }
    }

    @Override
    public void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener listener) {
        // contains() compares with equals, so registering the same listener twice keeps a single
        // entry.
        if (!incentivizedInvalidationListenerList.contains(listener)) {
            incentivizedInvalidationListenerList.add(listener);
        }
    }

    @Override
    public void invalidateIncentivized() {
        loadedAd = null;
        // Listeners are notified even when no ad was loaded.
        for (IncentivizedInvalidationListener incentivizedInvalidationListener : incentivizedInvalidationListenerList) {
            incentivizedInvalidationListener.onIncentivizedInvalidated(this);
        }
    }

    @Override
    public boolean isIncentivizedReady() {
        return loadedAd != null;
    }
}
