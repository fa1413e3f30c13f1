/*
 * Forwards two event kinds to the Adjust SDK and keeps Adjust's session in step with the app's
 * activities. Construction registers the instance for activity lifecycle callbacks, so each resume
 * calls Adjust.onResume and installs a logging listener, and each pause calls Adjust.onPause. A
 * registration event sends two tracked events built from getSystemProps, the second also carrying
 * the user ID. An attributed install hands its context and intent to Adjust's ReferrerReceiver.
 * Super properties are ignored.
 */
package com.renvifen.core.util.analytics.recipients;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnFinishedListener;
import com.adjust.sdk.ReferrerReceiver;
import com.adjust.sdk.ResponseData;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.analytics.models.Event;
import com.renvifen.core.util.analytics.models.EventType;
import com.renvifen.yahtzee.R;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class AdjustReceiver implements Application.ActivityLifecycleCallbacks, AnalyticsReceiver{
    public AdjustReceiver() {
        // Registration is on the application singleton, so the callbacks fire for every activity
        // resumed or paused after this object is built.
        com.renvifen.core.Application.getInstance().registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void log(Event e) {
        switch(e.getEventType()) {
            case registration:
                // The event token comes from a string resource, and this first call sends only the
                // device and app properties.
                Adjust.trackEvent(com.renvifen.core.Application.getContext().getString(R.string.adjust_setprops_event_token),getSystemProps());
                // getSystemProps builds a new map on each call, so adding user_id below leaves the
                // map passed to the call above unchanged.
                Map<String, String> userIdMap = getSystemProps();
                userIdMap.put("user_id", String.valueOf(Preferences.getInstance().getUserId()));
                Adjust.trackEvent(com.renvifen.core.Application.getContext().getString(R.string.adjust_setuserid_event_token),userIdMap);
                break;
            case attributedInstall:
                // The cast assumes every attributedInstall event is an
                // OtherEvents.AttributedInstall; any other Event class carrying that type would
                // throw ClassCastException.
                new ReferrerReceiver().onReceive(((OtherEvents.AttributedInstall) e).context, ((OtherEvents.AttributedInstall) e).intent);
                break;
        }
    }

    @Override
    public void setSuperProperty(String key, String value) {
        // n/a
    }

    @Override
    public void setSuperProperty(String key, long value) {
        // n/a
    }

    @Override
    public void setSuperProperty(String key, boolean value) {
        // n/a
    }

    @Override
    public boolean isSubscribedToEventType(EventType eventType) {
        switch(eventType) {
            case registration:
            case attributedInstall:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns a fresh, mutable map of device and app identifiers read from Preferences, with os
     * fixed to android; callers may add their own keys to it.
     */
    public static Map<String, String> getSystemProps() {
        Map<String,String> props = new HashMap<>();
        props.put("app_version", com.renvifen.core.util.Preferences.getAppVersion());
        props.put("device_brand", com.renvifen.core.util.Preferences.getDeviceBrand());
        props.put("device_model", com.renvifen.core.util.Preferences.getDeviceModel());
        props.put("language", com.renvifen.core.util.Preferences.getLanguage());
        props.put("mac_address", com.renvifen.core.util.Preferences.getMac());
        props.put("os", "android");
        props.put("os_version", com.renvifen.core.util.Preferences.getOSVersion());
        props.put("package_name", com.renvifen.core.util.Preferences.getPackageName());
        props.put("imei", Preferences.getImei());
        props.put("serial", Preferences.getSerialNumber());
        props.put("device_id",Preferences.getDeviceId());
        props.put("device_carrier", Preferences.getCarrierName());
        return props;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // n/a
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // n/a
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Adjust.onResume(activity);
        // A new listener replaces the previous one on each resume. It only writes the outcome to
        // the debug log: the tracker details, plus the error and whether Adjust will retry on
        // failure.
        Adjust.setOnFinishedListener(new OnFinishedListener() {
            @Override
            public void onFinishedTracking(ResponseData responseData) {
                if (responseData.wasSuccess()) {
                    Timber.d(String.format("Adjust Track Succeeded: Activity = %s, Tracker Name = %s, Tracker Token = %s"
                            , responseData.getActivityKindString(), responseData.getTrackerName(), responseData.getTrackerToken()));
                } else  {
                    Timber.d(String.format("Adjust Track Failed: Activity = %s, Error = %s, Tracker Name = %s, Tracker Token = %s, Will Retry = %s"
                            , responseData.getActivityKindString(), responseData.getError(),
                            responseData.getTrackerName(), responseData.getTrackerToken(), responseData.willRetry()));
                }
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pairs with Adjust.onResume in onActivityResumed, so Adjust sees where the app's
        // foreground time ends.
        Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // n/a
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // n/a
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // n/a
    }
}
