package com.renvifen.core.ads;

public interface AdShowListener {
    /**
     * The ad is over: it finished, failed to show, or ads are off.
     */
    void onAdShowComplete();
}
