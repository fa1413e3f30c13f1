/*
 * Sets up process-wide services when the app starts, then exposes them through static accessors
 * that other code reaches without a Context. onCreate stores the instance and application context
 * first, so getContext, getRes, getStorage and getAnalytics work only after it has run. It starts
 * fonts, ads, push and Facebook login inline, and defers config, user and incentive loading to a
 * Runnable posted on the main-thread handler. Memory callbacks funnel into the storage proxy, and
 * the install-time helpers compare the package's first install time against the clock.
 */
package com.renvifen.core;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.facebook.SessionLoginBehavior;
import com.cydero.fontain.Fontain;
import com.cydero.game.DiceFastTrackProcessor;
import com.cydero.game.DiceStoreCommodityParser;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.help.HShift;
import com.renvifen.core.invite.api.v3.IncentiveGetRequest;
import com.renvifen.core.invite.api.v3.IncentiveGetResponse;
import com.renvifen.core.promo.PromoController;
import com.renvifen.core.push.PushController;
import com.renvifen.core.push.urbanairship.Airship;
import com.renvifen.core.social.aid.AidScheduler;
import com.renvifen.core.social.facebook.FacebookSSOBehaviorController;
import com.renvifen.core.social.facebook.SharedPrefsFacebookAuthCachingStrategy;
import com.renvifen.core.storage.IStorage;
import com.renvifen.core.storage.StorageProxy;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.StringProcessor;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.util.log.AndroidLogger;
import com.renvifen.yahtzee.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class Application extends android.app.Application {

    /**
     * Created on the first getEventBus call and then shared by every caller.
     */
    private static EventBus sEventBus;

    protected static Application instance;
    protected static Context applicationContext;
    protected static Analytics analytics;

    /**
     * Built while the Application is constructed on the main thread, so every Runnable posted to
     * it runs on the main looper.
     */
    private final Handler handler = new Handler();
    /**
     * Cached by getStoreCommodityParser and null until the first request.
     */
    private StoreCommodityParser storeCommodityParser;

    @Override
    public void onCreate() {
        super.onCreate();
        // These two assignments come before anything else so that code started below can already
        // use the static accessors.
        instance = this;
        applicationContext = this.getApplicationContext();
        Config.initialize(this);

        // A logging tree is planted only in debug builds; with no tree, Timber calls produce no
        // output.
        if (Config.DEBUG) {
            Timber.plant(new AndroidLogger());
        }

        Fontain.init(this, getString(R.string.default_font_family));
        AdManager.initialize(this);
        PushController.start();
        Airship.init(this);
        // Run the slower initialization shortly after startup instead of inline.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This runs 100 ms after onCreate returns. Promo and user setup happen only when
                // credentials are already stored, and fetchIncentives checks credentials again
                // itself.
                ConfigManager.getInstance().load(true);
                if (Preferences.haveCredentials()) {
                    PromoController.onCreate();
                    UserController.populateUserDataForDeviceUser(null);
                }
                HShift.init(Application.this);
                getAnalytics();
                fetchIncentives();
            }
        }, 100);

        // A background thread wakes every second and hands the write to the main handler, which
        // appends one CSV line to heap-profile.txt: time in milliseconds, then native heap size,
        // free bytes and allocated bytes. The file sits in a directory named after Config.BUNDLE
        // on external storage.
        if (Config.MEMORY_PROFILE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File root = Environment.getExternalStorageDirectory();
                    File dir = new File(root.getAbsolutePath() + "/" + Config.BUNDLE.name());
                    dir.mkdirs();
                    final File file = new File(dir, "heap-profile.txt");
                    // The loop has no exit condition and an interrupt is only logged, so sampling
                    // continues for as long as the process lives.
                    while (true) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Timber.e(e, "Interrupted");
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Opened in append mode, so each sample adds a line instead of
                                    // replacing the file.
                                    final FileOutputStream f = new FileOutputStream(file, true);
                                    final PrintWriter pw = new PrintWriter(f);
                                    pw.println(new Date().getTime() + "," + Debug.getNativeHeapSize() + "," + Debug.getNativeHeapFreeSize() + "," + Debug.getNativeHeapAllocatedSize());
                                    pw.flush();
                                    pw.close();
                                    f.close();
                                } catch (FileNotFoundException e) {
                                    Timber.e(e, "Exception writing memory usage");
                                } catch (IOException e) {
                                    Timber.e(e, "Exception writing memory usage");
                                }
                            }
                        });
                    }
                }
            }).start();
        }

        // The login behavior is set before the context and the caching strategy are handed to
        // FacebookHelper.
        if (FacebookSSOBehaviorController.shouldSuppressSSO(getApplicationContext())) {
            FacebookHelper.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
        }
        FacebookHelper.setContext(getApplicationContext());
        FacebookHelper.setFacebookAuthCachingStrategy(new SharedPrefsFacebookAuthCachingStrategy());

        Crashlytics.start(this);
        // Assigned after Config.initialize, so these values replace any version values set there.
        Config.VERSION = "4.3.0";
        Config.VERSION_CODE = "2104300574";

        AidScheduler aidScheduler = new AidScheduler();
        aidScheduler.registerForEvents();

    }

    @Override
    public void onLowMemory() {
        // Only API levels below 14 forward here; from 14 on, the framework delivers onTrimMemory
        // itself, so storage is not trimmed twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Only levels above TRIM_MEMORY_BACKGROUND, such as TRIM_MEMORY_MODERATE or
        // TRIM_MEMORY_COMPLETE, release storage memory; UI-hidden and running-state levels are
        // ignored. The TRIM_MEMORY_COMPLETE forwarded from onLowMemory passes this test.
        if (level > ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            getStorage().onLowMemory();
        }
    }

    /**
     * Without credentials it only logs and returns. haveIncentives is set only in onSuccess, so a
     * failed or still-pending request leaves it false and a later call sends another request.
     */
    public void fetchIncentives() {
        if (!Preferences.haveCredentials()) {
            Timber.d("Deferring incentive request until we have credentials");
        } else if (!haveIncentives) {
            APIAsyncClient.run(new IncentiveGetRequest(), new TypedAsyncHttpResponseHandler<IncentiveGetResponse>(IncentiveGetResponse.TYPE) {
                @Override
                public void onSuccess(int httpStatus, APIResponse<IncentiveGetResponse> content) {
                    haveIncentives = true;
                }
            });
        }
    }

    /**
     * Null until onCreate has run; getRes, getStorage and getAnalytics all depend on it.
     */
    public static Context getContext() {
        return applicationContext;
    }

    public static Resources getRes() {
        return getContext().getResources();
    }

    public static Application getInstance() {
        return instance;
    }

    /**
     * Created on first use with the application context; later calls return the same object.
     */
    public static Analytics getAnalytics() {
        if(analytics == null)
            analytics = new Analytics(getContext());

        return analytics;
    }

    /**
     * Asks StorageProxy on every call, passing the application context and the key from getKey on
     * the current instance.
     */
    public static IStorage getStorage() {
        return StorageProxy.getInstance(getContext(), getInstance().getKey());
    }

    public String getKey() {
        return "BjkTOnQ0XzoveXEFUlENCzxOJTgsJiAUFQRUEUpqHwMGGzVlABIXKA==";
    }

    /**
     * Returns a fresh processor on each call. String.replace matches literally, so "$" needs no
     * escaping and every occurrence is replaced: "Play $GameName" with a game name of Dice becomes
     * "Play Dice".
     */
    public StringProcessor getStringProcessor() {
        return new StringProcessor() {
            @Override
            public String process(String string) {
                return string.replace("$GameName", Config.GAME_NAME);
            }
        };
    }

    public StoreCommodityParser getStoreCommodityParser() {
        if (storeCommodityParser == null) {
            storeCommodityParser = new DiceStoreCommodityParser();
        }
        return storeCommodityParser;
    }

    /**
     * Unlike the cached commodity parser, a new DiceFastTrackProcessor is returned on each call.
     */
    public FastTrackProcessor getFastTrackProcessor() {
        return new DiceFastTrackProcessor();
    }

    // Wrapper to lazily initialize the event bus
    public static synchronized EventBus getEventBus() {
        if (sEventBus == null) {
            sEventBus = new EventBus();
        }
        return sEventBus;
    }

    /**
     * Falls back to the current time when the package lookup fails, so sinceInstalled then returns
     * false for any non-negative span.
     */
    public static long getInstallTime() {
        PackageManager pm = Application.getContext().getPackageManager();
        long installed;
        try {
            installed = pm.getPackageInfo(Application.getContext().getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            installed = System.currentTimeMillis();
        }
        return installed;
    }

    /**
     * Converts the span to milliseconds and requires strictly more elapsed time. sinceInstalled(3,
     * TimeUnit.DAYS) compares against 259200000 ms and is still false at exactly that mark.
     */
    public static boolean sinceInstalled(int time, TimeUnit unit) {
        long timeMillis = unit.toMillis(time);
        return (System.currentTimeMillis() - getInstallTime()) > timeMillis;
    }

    /**
     * Read by fetchIncentives and set to true by its success callback.
     */
    private boolean haveIncentives;
}
