/*
 * Derives analytics settings from the app. The server comes from a string resource, the build type
 * from the debuggable flag, and verbosity from the build type. Timeouts and the flush interval are
 * fixed, and the logger is set afterwards through the chainable withLogger.
 */
package com.cydero.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.cydero.analytics.model.BuildType;
import com.renvifen.yahtzee.R;

/**
 * Settings for the app's own game server: the analytics and A/B endpoints live on the host named by
 * the app's server base string, under /analytics and /ab.
 */
public class SimpleSettings implements Settings {
    private final String apiKey;
    private final String server;
    private final BuildType buildType;
    /**
     * Null until withLogger is called; logger() returns it as is.
     */
    private Logger logger;

    public SimpleSettings(Context context, String apiKey) {
        this.apiKey = apiKey;
        Uri base = Uri.parse(context.getString(R.string.WITH_BUDDIES_PROD_USERS_BASE));
        this.server = base.getScheme() + "://" + base.getEncodedAuthority();
        // A debuggable app counts as DEBUG, any other as PRODUCTION.
        this.buildType = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? BuildType.DEBUG : BuildType.PRODUCTION;
    }

    public SimpleSettings withLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    @Override
    public String apiKey() {
        return apiKey;
    }

    @Override
    public String endpoint() {
        return server + "/analytics";
    }

    @Override
    public String abTestingEndpoint() {
        return server + "/ab";
    }

    @Override
    public int abTestingFetchTimeoutMillis() {
        return 10000;
    }

    @Override
    public long getFlushInterval() {
        return 30000;
    }

    @Override
    public boolean verbose() {
        // Verbose for every build type except PRODUCTION.
        return buildType != BuildType.PRODUCTION;
    }

    @Override
    public BuildType getBuildType() {
        return buildType;
    }

    @Override
    public Logger logger() {
        return logger;
    }
}
