/*
 * Connects the MoPub SDK to the app's interstitial and banner mediator interfaces. For
 * interstitials, loadInterstitialAd builds a new MoPubInterstitial with keywords and local extras
 * and attaches a load listener. showInterstitialAd then swaps in a show listener and records it in
 * showListener. Dismissal is reported either by MoPub's dismissed callback or by the activity
 * lifecycle, when an app activity resumes after a MoPub activity. Invalidation listeners are told
 * when a load fails, when a show finds no ready ad, and when the interstitial's activity is
 * destroyed. For banners, createBannerAd hands a MoPubView with autorefresh off to the caller,
 * then loads it with prebid keywords added around the load call.
 */
package com.cydero.ads.networks.mopub;

import android.app.Activity;
import android.util.Pair;

import com.mopub.common.MoPubBrowser;
import com.mopub.mobileads.DefaultInterstitialAdListener;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.cydero.ads.Ads;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.banner.interfaces.BannerAdMediator;
import com.cydero.ads.banner.interfaces.BannerProviderListener;
import com.cydero.ads.banner.prebid.AppnexusPrebid;
import com.cydero.ads.interstitial.interfaces.InterstitialAdMediator;
import com.cydero.ads.interstitial.interfaces.InterstitialInvalidationListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderLoadListener;
import com.cydero.ads.interstitial.interfaces.InterstitialProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.ads.utils.logging.enums.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class MopubMediator extends EmptyActivityLifecycleCallbacks implements InterstitialAdMediator, BannerAdMediator
{
    MopubConfig config;
    /**
     * The single interstitial this mediator tracks. Each load replaces it. It is set to null when
     * its own load fails or when the activity it was created with is destroyed.
     */
    MoPubInterstitial moPubInterstitial;

    AppnexusPrebid appnexus;

    /**
     * Everyone told by invalidateInterstitial. The register method keeps duplicates out.
     */
    private final List<InterstitialInvalidationListener> interstitialInvalidationListeners = new ArrayList<>();
    /**
     * Non-null while a shown interstitial has not yet been dismissed or failed. loadInterstitialAd
     * checks it so that it does not destroy an ad on screen, and onActivityResumed uses it to
     * report dismissal.
     */
    @Nullable private InterstitialProviderShowListener showListener;
    /**
     * Whether the most recently resumed activity was one of MoPub's full-screen activities.
     */
    private boolean wasShowingMopubActivity;

    /**
     * Local extras given to every interstitial created by loadInterstitialAd. A null argument to
     * the setter never replaces this map.
     */
    private Map<String, Object> localInterstitialExtras = new HashMap<>();

    public MopubMediator( MopubConfig config, AppnexusPrebid appnexus)
    {
        this.config = config;
        this.appnexus = appnexus;

        moPubInterstitial = null;
    }

    @Override
    public void loadInterstitialAd( Activity activity, InterstitialProviderLoadListener listener )
    {
        AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_REQUESTED );
        // The previous interstitial is destroyed only if no show is in progress. A shown one is
        // left for its show listener, which destroys it on dismissal or failure. The field is
        // overwritten in both cases.
        if ( moPubInterstitial != null && showListener == null )
        {
            moPubInterstitial.destroy();
        }
        moPubInterstitial = createInterstitialAd( activity, config.interstitialId );
        // Keywords are applied only when the keyword store returns a non-null string.
        if ( getKeywords() != null ) {
            moPubInterstitial.setKeywords( getKeywords() );
        }
        moPubInterstitial.setLocalExtras( getLocalInterstitialExtras() );
        // The load listener must be attached before load() so that ready and failure callbacks
        // reach the caller.
        moPubInterstitial.setInterstitialAdListener( createInterstitialLoadListener( listener ) );
        moPubInterstitial.load();
    }

    protected DefaultInterstitialAdListener createInterstitialLoadListener( final InterstitialProviderLoadListener listener )
    {
        return new DefaultInterstitialAdListener()
        {
            @Override
            public void onInterstitialLoaded( MoPubInterstitial interstitial )
            {
                AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_SUCCEEDED );
                listener.onInterstitialReady();
            }

            @Override
            public void onInterstitialFailed( MoPubInterstitial interstitial, MoPubErrorCode errorCode )
            {
                AdFailureReason adFailureReason = getFailureReason( errorCode );
                AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_LOAD_FAILED, new Pair<String, Object>( "Error", errorCode ), AdLog.reasonExtra( adFailureReason ) );
                // Invalidation listeners are told first, then the caller gets the mapped failure
                // reason.
                invalidateInterstitial();
                listener.onInterstitialLoadFailure( adFailureReason );
                // A later loadInterstitialAd may already have replaced the field. Only the failing
                // object is destroyed and cleared, so a newer interstitial is never torn down by
                // an old callback.
                if ( moPubInterstitial != null && moPubInterstitial == interstitial )
                {
                    moPubInterstitial.destroy();
                    moPubInterstitial = null;
                }
            }
        };
    }

    @Override
    public void showInterstitialAd( Activity activity, InterstitialProviderShowListener listener )
    {
        AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_REQUESTED );

        // Showing needs both a tracked interstitial and MoPub's ready flag. Otherwise the caller
        // gets NO_AD_AVAILABLE and the interstitial is invalidated.
        if ( moPubInterstitial != null && moPubInterstitial.isReady() )
        {
            // The listener is recorded before show() so that onActivityResumed can report a
            // dismissal that MoPub's own callback does not deliver.
            showListener = listener;
            // Replacing the listener ends delivery to the load listener; from here on, only the
            // show callbacks below are called.
            moPubInterstitial.setInterstitialAdListener( createInterstitialShowListener( listener ) );
            moPubInterstitial.show();
        }
        else
        {
            AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, AdLog.reasonExtra( AdFailureReason.NO_AD_AVAILABLE ) );
            invalidateInterstitial();
            listener.onInterstitialShowFailure( AdFailureReason.NO_AD_AVAILABLE );
        }
    }

    protected DefaultInterstitialAdListener createInterstitialShowListener( final InterstitialProviderShowListener listener )
    {
        return new DefaultInterstitialAdListener()
        {
            @Override
            public void onInterstitialLoaded( MoPubInterstitial interstitial )
            {
                // If MoPub reports a load while this show listener is attached, the ad is shown
                // straight away with the same listener kept.
                interstitial.setInterstitialAdListener( this );
                interstitial.show();
            }

            @Override
            public void onInterstitialFailed( MoPubInterstitial interstitial, MoPubErrorCode errorCode )
            {
                AdFailureReason adFailureReason = getFailureReason( errorCode );
                AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAY_FAILED, new Pair<String, Object>( "Error", errorCode ), AdLog.reasonExtra( adFailureReason ) );

                if ( interstitial != null )
                {
                    // Detaching before destroy keeps further callbacks from the destroyed object
                    // away from this listener.
                    interstitial.setInterstitialAdListener( null );
                    interstitial.destroy();
                }

                // Clearing showListener stops onActivityResumed from also sending a dismissal for
                // this failed show.
                showListener = null;
                listener.onInterstitialShowFailure( adFailureReason );
            }

            @Override
            public void onInterstitialShown( MoPubInterstitial interstitial )
            {
                AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISPLAYED );
                listener.onInterstitialShown();
            }

            @Override
            public void onInterstitialDismissed( MoPubInterstitial interstitial )
            {
                AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.INTERSTITIAL, EventType.AD_DISMISSED );
                if ( interstitial != null )
                {
                    interstitial.setInterstitialAdListener( null );
                    interstitial.destroy();
                }

                // Cleared before notifying, so that when the app activity later resumes, the
                // lifecycle path sees null and does not report a second dismissal.
                showListener = null;
                listener.onInterstitialDismissed();
            }
        };
    }

    @Override
    public void invalidateInterstitial()
    {
        // Each registered listener receives this mediator as the invalidated source.
        for ( InterstitialInvalidationListener interstitialInvalidationListener : interstitialInvalidationListeners )
        {
            interstitialInvalidationListener.onInterstitialInvalidated( this );
        }
    }

    @Override
    public void registerInterstitialInvalidationListener(InterstitialInvalidationListener listener )
    {
        // contains relies on equals, so registering the same listener twice adds it once.
        if ( !interstitialInvalidationListeners.contains( listener ) )
        {
            interstitialInvalidationListeners.add( listener );
        }
    }

    @Override
    public void onActivityPaused( Activity activity )
    {

    }

    @Override
    public void onActivityResumed( Activity activity )
    {
        // On resume, if we're no longer on a MoPub activity, the interstitial
        // has been dismissed.
        if ( wasShowingMopubActivity && showListener != null && !isMopubActivity( activity ) )
        {
            showListener.onInterstitialDismissed();
            showListener = null;
        }

        // The flag is recorded after the check so the next resume compares against this one. For
        // example, a MoPubActivity resume sets it true, and a following resume of an app activity
        // with showListener set fires onInterstitialDismissed.
        wasShowingMopubActivity = isMopubActivity( activity );
    }

    @Override
    public void onActivityDestroyed( Activity activity )
    {
        // Only the destruction of the activity the interstitial was created with clears it. That
        // activity is compared with equals.
        if ( moPubInterstitial != null && moPubInterstitial.getActivity().equals( activity ) )
        {
            invalidateInterstitial();
            moPubInterstitial.destroy();
            moPubInterstitial = null;
        }
    }

    /**
     * The four MoPub activity types treated as meaning an ad, or a page opened from it, is on
     * screen.
     */
    private static boolean isMopubActivity(Activity activity )
    {
        return activity instanceof MoPubActivity
                || activity instanceof MraidActivity
                || activity instanceof MraidVideoPlayerActivity
                || activity instanceof MoPubBrowser;
    }

    /**
     * Every interstitial from loadInterstitialAd is created here, so a subclass can supply its own
     * instance.
     */
    protected MoPubInterstitial createInterstitialAd( Activity activity, String interstitialId )
    {
        return new MoPubInterstitial( activity, interstitialId );
    }

    protected MoPubView createMoPubBannerAd(Activity activity )
    {
        return new MoPubView( activity );
    }

    @Override
    public void createBannerAd( Activity activity, final BannerProviderListener listener )
    {
        AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_REQUESTED );
        final MoPubView moPubView = createMoPubBannerAd( activity );
        // Autorefresh is off, so each banner load happens only through loadBannerAd.
        moPubView.setAutorefreshEnabled(false);
        String keywords = getKeywords();
        if ( keywords != null) {
            moPubView.setKeywords( keywords );
        }

        // The returned handle's destroy just destroys the wrapped MoPubView.
        AdBanner adBanner = new AdBanner()
        {
            @Override
            public void destroy()
            {
                moPubView.destroy();
            }
        };

        // The caller gets the view before loading begins, so it can place it before a result
        // arrives. A null listener is allowed throughout the banner path.
        if ( listener != null)
        {
            listener.onBannerCreated( moPubView, adBanner );
        }

        loadBannerAd( moPubView, listener, adBanner );
    }

    public Map<String, Object> getLocalInterstitialExtras()
    {
        return localInterstitialExtras;
    }

    public void setLocalInterstitialExtras( Map<String, Object> extras )
    {
        // A null map leaves the stored extras unchanged but is still passed on to the current
        // interstitial.
        if ( extras != null )
        {
            localInterstitialExtras = extras;
        }
        if ( moPubInterstitial != null )
        {
            moPubInterstitial.setLocalExtras( extras );
        }
    }

    protected void loadBannerAd( final MoPubView moPubView, final BannerProviderListener listener, final AdBanner adBanner)
    {
        // The banner ad unit id is set on every load, not when the view is created.
        moPubView.setAdUnitId(config.bannerId);
        moPubView.setBannerAdListener( createBannerAdListener( listener, adBanner ) );

        // Prebid keywords are added only around the loadAd call and removed right after. Both
        // result callbacks below add them again.
        appnexus.setPreBidKeywords(moPubView);
        moPubView.loadAd();
        appnexus.removePreBidKeywords(moPubView);
    }

    protected MoPubView.BannerAdListener createBannerAdListener( final BannerProviderListener listener, final AdBanner adBanner )
    {
        return new EmptyBannerAdListener()
        {
            @Override
            public void onBannerLoaded( MoPubView moPubView )
            {
                AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_SUCCEEDED );
                if ( listener != null )
                {
                    listener.onBannerAdLoaded();
                }
                appnexus.setPreBidKeywords( moPubView );
            }

            @Override
            public void onBannerFailed( MoPubView moPubView, MoPubErrorCode moPubErrorCode )
            {
                AdLog.log( SystemLayer.MEDIATOR, AdNetwork.MoPub, AdType.BANNER, EventType.AD_LOAD_FAILED, new Pair<String, Object>( "Error", moPubErrorCode ), AdLog.reasonExtra( getFailureReason( moPubErrorCode ) ) );
                if ( listener != null )
                {
                    // The same error-code mapping used for the log entry is passed to the caller.
                    listener.onBannerLoadFailed( adBanner, getFailureReason( moPubErrorCode ) );
                }
                appnexus.setPreBidKeywords( moPubView );
            }

            @Override
            public void onBannerClicked( MoPubView moPubView )
            {
                if ( listener != null )
                {
                    listener.onBannerClicked();
                }
            }
        };
    }

    protected String getKeywords()
    {
        // The global keyword store formatted for MoPub. Callers check it for null before applying
        // it.
        return Ads.getKeywordStore().toMopubString();
    }

    /**
     * Maps MoPub error codes to the app's failure reasons. NO_FILL becomes NO_AD_AVAILABLE;
     * NETWORK_TIMEOUT and NETWORK_INVALID_STATE become NETWORK_ERROR; INTERNAL_ERROR and any other
     * code become UNSPECIFIED. A null code throws NullPointerException at the switch.
     */
    static AdFailureReason getFailureReason(MoPubErrorCode errorCode)
    {
        AdFailureReason reason;
        switch ( errorCode )
        {
            case NO_FILL:
                reason = AdFailureReason.NO_AD_AVAILABLE;
                break;
            case NETWORK_TIMEOUT:
            case NETWORK_INVALID_STATE:
                reason = AdFailureReason.NETWORK_ERROR;
                break;
            case INTERNAL_ERROR:
            default:
                reason = AdFailureReason.UNSPECIFIED;
                break;
        }
        return reason;
    }

    @Override
    public AdNetwork network()
    {
        return AdNetwork.MoPub;
    }

}
