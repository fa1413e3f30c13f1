package com.cydero.ads.banner.prebid;

import com.mopub.mobileads.MoPubView;
import com.cydero.ads.Ads;

/**
 * Adds header-bidding keywords to a MoPub banner's targeting keywords for the length of one
 * request. The bid keywords come from the bidder ("hb_pb:0.50,hb_bidder:appnexus"); null means no
 * bid, and the banner's keywords are left alone.
 */
public class AppnexusPrebid {
    private final String bidKeywords;

    public AppnexusPrebid(String bidKeywords) {
        this.bidKeywords = bidKeywords;
    }

    public void setPreBidKeywords(MoPubView moPubView) {
        if (bidKeywords != null) {
            String keywords = Ads.getKeywordStore().toMopubString();
            moPubView.setKeywords(keywords == null ? bidKeywords : keywords + "," + bidKeywords);
        }
    }

    public void removePreBidKeywords(MoPubView moPubView) {
        if (bidKeywords != null) {
            moPubView.setKeywords(Ads.getKeywordStore().toMopubString());
        }
    }
}
