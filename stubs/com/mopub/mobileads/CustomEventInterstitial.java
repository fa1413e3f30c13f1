// Stand-in for MoPub's CustomEventInterstitial, the base of a mediated network's interstitial. A
// subclass that does not override its methods behaves as the stand-in networks do: it loads a blank ad
// and, shown, reports it shown and then dismissed.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {
    private CustomEventInterstitialListener listener;

    protected void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {
        this.listener = listener;
        listener.onInterstitialLoaded();
    }

    protected void showInterstitial() {
        if (listener != null) {
            listener.onInterstitialShown();
            listener.onInterstitialDismissed();
        }
    }

    protected void onInvalidate() {
        listener = null;
    }

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialDismissed();
    }
}
