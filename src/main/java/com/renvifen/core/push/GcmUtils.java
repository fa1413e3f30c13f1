package com.renvifen.core.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.renvifen.core.Application;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.opens.OpensManager;

import java.io.IOException;

import timber.log.Timber;

public class GcmUtils {
    /**
     * Keys are prefixed with the class name so they cannot clash with other preference keys.
     */
    private final static String GCM_REG_ID = GcmUtils.class.getCanonicalName() + "gcm_reg_id";
    private final static String GCM_APP_VERSION = GcmUtils.class.getCanonicalName() + "gcm_app_version";

    /**
     * Ensures we are registered for push
     */
    public static void ensureRegistration() {
        Context context = Application.getContext();
        // Empty when no token is stored or the app version has changed since registration.
        String regid = getRegistrationId(context);
        // If registration id is empty, try to register
        if (regid.isEmpty()) {
            // Registration touches the network, so it is moved off the calling thread.
            registerInBackground(context);
        }
    }

    private static void registerInBackground(final Context context) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                // On IOException nothing is saved, so the token stays empty and the next
                // ensureRegistration tries again.
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    String regId = gcm.register(Config.GCM_SENDER_ID);
                    msg = "Device registered, registration ID=" + regId;
                    onRegistered(context, regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                } finally {
                    Timber.i(msg);
                }
            }
        }).start();
    }

    /**
     * Gets the current registration id for application on GCM service, if there is one.
     *
     * @return registration id, or empty string if none is stored or the app version changed.
     */
    private static String getRegistrationId(Context context) {
        final String registrationId = Preferences.getInstance().getGcmRegistrationToken();

        if (registrationId == null || registrationId.isEmpty()) {
            Timber.i("Registration not found.");
            return "";
        }
        // Check if app was updated; if so, clear the registration ID
        int registeredVersion = Preferences.getInt(GCM_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Timber.i("App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package should always resolve, so this is turned into an unchecked
            // exception instead of being declared.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    protected static void onRegistered(Context context, String registrationId) {
        // Both the token and the version must be saved for getRegistrationId to return the token
        // later.
        Preferences.set("gcm_registration_token", registrationId);
        Preferences.set(GCM_APP_VERSION, getAppVersion(context));
        OpensManager.open(true);
        Timber.d("Registered: %s", registrationId);
    }
}
