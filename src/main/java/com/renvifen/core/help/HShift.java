/*
 * Sets up the Helpshift support SDK and builds the metadata it receives. init installs the SDK
 * with keys from string resources and the getInitConfig map, then identifies the user from
 * Preferences. getConfig nests a custom metadata map under "hs-custom-metadata". That map holds
 * package version info, Build fields, the analytics device token, user details and a tag array
 * that merges server tags with device tags. Server-supplied metadata from Settings is added last.
 */
package com.renvifen.core.help;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.helpshift.Helpshift;
import com.cydero.analytics.Analytics;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.util.HashMap;

public class HShift
{
    /**
     * Both FAQ ids are read from string resources once, when the class is first initialized.
     */
    public static final String QUESTION_SCRATCHERS = Res.getString(R.string.hshift_faq_id_scratchers);
    public static final String QUESTION_FIVE_OF_A_KIND = Res.getString(R.string.hshift_faq_id_5ok);

    public static void init(Application context)
    {
        // Installs with the API key, domain and app id from resources plus the init config map,
        // then sets the user identifier as the stored user id converted to a string.
        Helpshift.install(context, context.getString(R.string.HELPSHIFT_API_KEY), context.getString(R.string.HELPSHIFT_DOMAIN), context.getString(R.string.HELPSHIFT_APP_ID), getInitConfig());
        Helpshift.setUserIdentifier(String.valueOf(Preferences.getInstance().getUserId()));
        Helpshift.setNameAndEmail(Preferences.getInstance().getName(), Preferences.getInstance().getEmail());
    }

    public static HashMap getConfig()
    {
        HashMap config = new HashMap();
        // The whole custom metadata map is nested under a single key rather than merged into this
        // map.
        config.put("hs-custom-metadata", getCustomMetadata());

        return config;
    }

    private static HashMap getCustomMetadata()
    {
        HashMap metadata = new HashMap();

        // If the package lookup fails, "version" and "version_code" are simply absent, and every
        // later key is still filled.
        try {
            PackageInfo info = Application.getContext().getPackageManager().getPackageInfo(Application.getContext().getPackageName(), 0);
            metadata.put("version", info.versionName);
            metadata.put("version_code", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            //Do Nothing...
        }

        metadata.put("os_version", Build.VERSION.RELEASE);
        metadata.put("device", Build.DEVICE);
        metadata.put("model", Build.MODEL);
        metadata.put("manufacturer", Build.MANUFACTURER);
        metadata.put("brand", Build.BRAND);

        // Device, user and tag entries are added whether or not the package lookup above
        // succeeded.
        metadata.put("device_token", Analytics.getInstance().getDeviceToken());

        metadata.put("username", Preferences.getInstance().getName());
        metadata.put("user_id", Preferences.getInstance().getUserId());
        metadata.put("email", Preferences.getInstance().getEmail());

        /**
         * Add server and device tags as metadata.
         */
        metadata.put("hs-tags", getTags());

        // Added last, so a server entry with the same key, such as "version" or "hs-tags",
        // replaces the value set above.
        metadata.putAll(Settings.gethShiftMetadata().getMetadata());

        return metadata;
    }

    private static String[] getTags()
    {
        // Server tags come first, then device tags; for example, one server tag plus five device
        // tags gives six tags with the server tag at index 0.
        return merge(getServerTags(), getDeviceTags());
    }

    private static String[] getDeviceTags()
    {
        String[] tags;

        // Device tags are always in the order manufacturer, "android", version name, Facebook
        // status, bundle label; a failed package lookup yields an empty array, dropping even the
        // constant ones.
        try
        {
            String app_version = "";
            PackageInfo info = Application.getContext().getPackageManager().getPackageInfo(Application.getContext().getPackageName(), 0);
            // Despite the name, this holds Build.MANUFACTURER.
            String android_version = Build.MANUFACTURER;
            String platform = "android";
            app_version = info.versionName;
            String fb_status = (FacebookHelper.getInstance().isAuthenticated() ? "fb_connected" : "fb_not_connected");

            String bundle = "";

            // Unknown package names fall back to "dice_free", the same label as the free dice
            // package.
            switch (Application.getContext().getPackageName())
            {
                case "com.renvifen.dice":
                    bundle = "dice_paid";
                    break;

                case "com.renvifen.dice.free":
                    bundle = "dice_free";
                    break;

                case "com.renvifen.yahtzee":
                    bundle = "yahtzee";
                    break;

                default:
                    bundle = "dice_free";
            }

            tags = new String[]{android_version, platform, app_version, fb_status, bundle};
        }
        catch (PackageManager.NameNotFoundException exception)
        {
            tags = new String[]{};
        }

        return tags;
    }

    private static String[] getServerTags()
    {
        return Settings.gethShiftMetadata().getTags();
    }

    /**
     * Two passes: the first sums lengths to size the result, the second copies elements in
     * argument order; with all inputs empty the result is an empty array.
     */
    private static String[] merge(String[]... arrays)
    {
        int count = 0;

        for (String[] array : arrays)
        {
            count += array.length;
        }

        String[] merged = new String[count];

        int index = 0;

        for (String[] array : arrays)
        {
            for (int i = 0; i < array.length; i++)
            {
                merged[index] = array[i];
                index++;
            }
        }

        return merged;
    }

    /**
     * Used by init: supplies the notification icon resource id and turns in-app notifications on.
     */
    public static HashMap getInitConfig()
    { // Configurations if any, required in for the init API can be added here.
      HashMap config = new HashMap();
      config.put("notificationIcon", R.drawable.notification_icon);
      config.put("enableInAppNotification", true);

      return config;
    }
}
