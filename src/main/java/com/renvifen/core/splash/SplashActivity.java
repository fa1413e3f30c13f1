/*
 * Shows a splash screen for at least a minimum time, then opens the home screen. It waits longer
 * while a promo sync is pending, but never past a maximum time. onCreate records the start time,
 * registers a sync listener and schedules delayedDismiss. Whichever of that runnable or the
 * listener first finds the conditions met calls goHome, and the didDismiss flag stops the other
 * from calling it again. goHome carries any deep-link extra forward and routes through
 * FlowManager, depending on whether stored credentials exist.
 */
package com.renvifen.core.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.flow.Flow;
import com.renvifen.core.flow.FlowManager;
import com.renvifen.core.home.EntryActivity;
import com.renvifen.core.promo.PromoController;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.yahtzee.R;

import java.util.Date;

public class SplashActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private static final String TAG = SplashActivity.class.getCanonicalName();

    /**
     * Wall-clock start time in milliseconds, set in onCreate; both elapsed-time checks measure
     * from it.
     */
    private long showTime = 0;
    private final long splashDurationMs = Res.getInteger(R.integer.splash_min_length);

    private final long splashMaxDurationMs = Res.getInteger(R.integer.splash_max_length);

    private boolean blockedForSync = false;
    private boolean didDismiss = false;
    
    private Handler handler = new Handler();
    private Runnable delayedDismiss = new Runnable() {
        @Override
        public void run() {
            if (blockedForSync && !isMaxTimeElapsed()) {
                // Still blocked and under the cap, so check again one minimum duration later. With
                // a 2 s minimum and a 5 s maximum, checks run at about 2, 4 and 6 s, and the 6 s
                // check dismisses even if the sync never finished.
                handler.postDelayed(delayedDismiss, splashDurationMs);
            } else {
                didDismiss = true;
                goHome();
            }
        }
    };

    /**
     * Ignoring the layout ID means no call to this method sets a layout, including calls from the
     * base class.
     */
    @Override
    public void setContentView(int layoutResID) {}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs the install analytics event only on the first launch; LimitedEvent remembers that
        // it already happened.
        if (!LimitedEvent.hasOccurred("app_install")) {
            LimitedEvent.occur("app_install");
            Application.getAnalytics().log(new OtherEvents.Install());
        }

        showTime = new Date().getTime();

        blockedForSync = PromoController.shouldBlockForSync(new PromoController.SyncCompleteListener() {
            @Override
            public void onSyncComplete() {
                blockedForSync = false;
                // If the minimum time has not passed yet, nothing happens here; the pending
                // runnable later finds blockedForSync false and dismisses.
                if (isTimeElapsed() && !didDismiss) {
                    didDismiss = true;
                    // Cancel the scheduled check so it cannot call goHome a second time.
                    handler.removeCallbacks(delayedDismiss);
                    goHome();
                }
            }
        });
        
        handler.postDelayed(delayedDismiss, splashDurationMs);
        
    }
    
    @Override
    protected void onDestroy() {
        // Drop the pending check so goHome is not called after the activity is destroyed.
        handler.removeCallbacks(delayedDismiss);
        super.onDestroy();
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected void initialSetup() {

    }

    private boolean isTimeElapsed() {
        return (new Date().getTime() - showTime) > splashDurationMs;
    }
    
    private boolean isMaxTimeElapsed() {
        return (new Date().getTime() - showTime) > splashMaxDurationMs;
    }

    private void goHome() {
        final Intent intent = new Intents.Builder("home.VIEW").toIntent();
        if(getIntent().hasExtra(EntryActivity.KEY_DEEP_LINK)) {
            intent.putExtra(EntryActivity.KEY_DEEP_LINK, getIntent().getStringExtra(EntryActivity.KEY_DEEP_LINK));
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
            }
        };

        // With stored credentials, the login-success flow is triggered and the home screen opens
        // at once; otherwise starting home is handed to the flow through the passed runnable.
        if (Preferences.haveCredentials()) {
            FlowManager.execute(Flow.InjectionPoint.ExistingUserLoginSuccess, null, this);
            runnable.run();
        } else {
            FlowManager.execute(Flow.InjectionPoint.SplashActivityGoHome, runnable, this);
        }
    }
}
