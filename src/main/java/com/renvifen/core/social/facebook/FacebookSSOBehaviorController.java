/*
 * Decides whether Facebook single sign-on should be suppressed on this device. shouldSuppressSSO
 * returns true when no matching Facebook app with a major version above 1 is found, when either
 * listed package is installed, or when IdentityController reports no Facebook accounts; otherwise
 * it returns false. Installed package names are read from PackageManager once and cached in a
 * static list.
 */
package com.renvifen.core.social.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renvifen.jarcore.login.IdentityController;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FacebookSSOBehaviorController {
    /**
     * Package names whose presence alone suppresses SSO.
     */
    private static final List<String> blackListedFacebookPackageNames;
    /**
     * Filled on first use and not refreshed while non-empty, so it reflects the apps installed
     * when it was first read.
     */
    private static final List<String> allInstalledPackageNames;

    static {
        blackListedFacebookPackageNames = new ArrayList<String>();
        allInstalledPackageNames = new ArrayList<String>();
        blackListedFacebookPackageNames.add("com.htc.socialnetwork.facebook");
        blackListedFacebookPackageNames.add("com.htc.engine.facebook");
    }

    /**
     * Fills the cache if empty, then reports whether any listed package appears in it.
     */
    private static boolean hasBlacklistedFacebook(Context context) {
        if (allInstalledPackageNames.size() == 0) {
            repopulatePackages(context);
        }

        for (String blackListedPackageName : blackListedFacebookPackageNames) {
            if (allInstalledPackageNames.contains(blackListedPackageName)) {
                return true;
            }
        }
        return false;
    }

    private static void repopulatePackages(Context context) {
        PackageManager pm = context.getPackageManager();
        allInstalledPackageNames.clear();
        List<ApplicationInfo> packageInfo = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo appInfo : packageInfo) {
            allInstalledPackageNames.add(appInfo.packageName);
        }
    }

    /**
     * Checks run in order and the first matching reason is logged before returning true.
     */
    public static boolean shouldSuppressSSO(Context context) {
        if (!hasSSOCompatibleFacebookVersion(context)) {
            Timber.d("Suppressed SSO for old Facebook version or missing Facebook");
            return true;
        }
        if (hasBlacklistedFacebook(context)) {
            Timber.d("Suppressed SSO for blacklisted Facebook");
            return true;
        }
        if (IdentityController.getInstance().getTotalFacebookAccounts() == 0) {
            Timber.d("Suppressed SSO for user not logged in to Facebook");
            return true;
        }
        return false;
    }

    /**
     * Looks through the activities that resolve a text/plain intent for one whose package starts
     * with either Facebook prefix and returns its versionName; "unknown" if that package cannot be
     * looked up, null if none matches.
     */
    private static String getFacebookAppVersion(Context context) {
        String[] facebookApps = {
                "com.facebook.android",
                "com.facebook.katana"
        };

        Intent facebookIntent = new Intent();
        facebookIntent.setType("text/plain");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(facebookIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : list) {
            for (String facebookApp : facebookApps) {
                String packageName = null;
                if (resolveInfo.activityInfo != null) {
                    packageName = resolveInfo.activityInfo.packageName;
                }
                if (packageName != null && packageName.startsWith(facebookApp)) {
                    String unknownVersion = "unknown";
                    try {
                        PackageInfo facebookAppInfo = packageManager.getPackageInfo(packageName, 0);
                        return facebookAppInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        return unknownVersion;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only the major part is compared: "3.2.1" gives 3 and true, "1.9" gives false; a non-numeric
     * major part such as "unknown" throws NumberFormatException and yields false, as does a null
     * version.
     */
    public static boolean hasSSOCompatibleFacebookVersion(Context context) {
        String facebookVersion = getFacebookAppVersion(context);
        if (facebookVersion != null) {
            String[] parts = facebookVersion.split("\\.");
            if (parts.length > 0) {
                try {
                    int version = Integer.valueOf(parts[0]);
                    return version > 1;
                } catch (NumberFormatException e) {
                }
            }
        }
        return false;
    }
}
