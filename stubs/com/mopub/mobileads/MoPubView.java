// Stand-in for MoPub's banner view: every load fills it with a blank ad and reports it loaded on the
// main thread after the call, as the SDK does.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private BannerAdListener listener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    /** Banners load only when loadAd is called, refresh or not. */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Targeting keywords do not change a blank ad. */
    public void setKeywords(String keywords) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);
    }
}
