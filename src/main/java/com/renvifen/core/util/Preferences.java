/*
 * Holds the signed-in player's account, session and social-login details, loaded from the app's
 * default SharedPreferences into one shared instance, together with device details used to tag
 * server requests. Every static set method writes to storage and then replaces the shared instance
 * with a new one built from storage, so callers should fetch getInstance() again rather than keep
 * an old reference. A full reload also captures network type, last known location and a tablet
 * flag. Device identifiers are cached in static fields once the class loads, with the advertising
 * id fetched on a background thread. toDefaultParameterMap and toDefaultParams turn all of this
 * into request parameters.
 */
package com.renvifen.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cydero.services.auth.Authentication;
import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.settings.SettingsController;
import com.renvifen.core.util.opens.OpenCreateResponse;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;
import com.renvifen.jarcore.login.datasource.UserCreateResponse;
import com.renvifen.jarcore.login.datasource.UserGetResponse;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * One shared instance lives in ourInstance; it is replaced, not mutated, whenever stored values
 * change through the static setters.
 */
public class Preferences
{
    private static final String TAG = Preferences.class.getCanonicalName();
    // Keys
    public static final String USER_ID = "UserId";
    public static final String USERNAME = "Name";
    public static final String PASSWORD = "Password";
    public static final String EMAIL = "Email";
    public static final String SESSION_TOKEN = "SessionToken";
    public static final String SESSION_ID = "SessionId";
    /**
     * Used by toDefaultParameterMap to accept a locale string only if it has letters, digits,
     * dashes, underscores and spaces; "en_US" passes, while a string containing '#' does not and
     * is left out of the parameters.
     */
    public static final Pattern LOCALE_PATTERN = Pattern.compile("[a-zA-Z0-9-_ ]*");
    /**
     * Written here only as false, by set(Context, SessionCreateResponse) when the login is not the
     * first for the game; no field of this class reads it back.
     */
    public static final String FIRST_LOGIN_FOR_GAME = "FirstLoginForGame";
    public static final String OPPONENT_DICE_ENABLED = "opponentDicePref";
    /**
     * Written by set(UserGetResponse) as an int; it is not loaded into any field here, so readers
     * must use getInt(BONUS_ROLLS, default).
     */
    public static final String BONUS_ROLLS = "BonusRolls";
    public static final String FINISHED_TUTORIAL = "FinishedTutorial";
    public static final String CURRENT_AD_CONFIG = "CurrentAdConfig";
    public static final String GUEST_MODE = "guest_mode";
    public static final String NAME_AUTO_GENERATED = "name_auto_generated";
    public static final String SHOW_ADS = "show_ads";
    public static final String REMOVE_ADS_PURCHASED = "remove_ads_purchased";
    public static final String PICTURE_URL_SMALL = "PictureUrlSmall";
    public static final String PICTURE_URL_MEDIUM = "PictureUrlMedium";
    private static final String PICTURE_URL_LARGE = "PictureUrlLarge";
    public static final String FACEBOOK_ID = "facebookId";
    public static final String FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
    public static final String GOOGLE_ACCESS_TOKEN = "googleAccessToken";
    /**
     * Written only by the full-reload constructor and read by isTablet(), so isTablet() reports
     * false until a full reload has run.
     */
    private static final String IS_TABLET = "IsTablet";
    public static final String TEST_MODE = "testMode";
    public static final String GCM_REGISTRATION_TOKEN = "gcm_registration_token";
    public static final String GOOGLE_PLAY_GAMES_SIGNED_IN = "googlePlayGamesSignedIn";
    public static final String SYNCED_GOOGLE_LEADERBOARD = "syncedGoogleLeaderboard";
    public static final String SYNCED_GOOGLE_ACHIEVEMENTS = "syncedGoogleAchievements";
    /**
     * Kept in the separate APP_DATA_ID_STORE file rather than the default preferences, so the
     * editor.clear() in resetPreferences does not remove it.
     */
    public static final String APP_DATA_ID_KEY = "app_data_id";
    private static final String APP_DATA_ID_STORE = "app_data_id_store";


    /**
     * Stamped only by getInstance(true); getInstance(long) measures age from here, so rebuilds
     * made by the set methods do not reset the clock.
     */
    private static Date instanceCreated;
	/**
	 * Stays null until the background thread started by fetchGoogleAdId finishes, and stays null
	 * for good if that lookup fails.
	 */
	private static String googleAdId;

    private static Preferences ourInstance;
    static
    {
        // Runs once when the class loads, so Application.getContext() and Application.getStorage()
        // must already be usable by then; the instance is built before the identifier caches are
        // filled.
        ourInstance = new Preferences();
        // Cache the device identifiers up front; the ad id is fetched on a background thread
        getImei();
        fetchGoogleAdId();
        getMac();
        getDeviceId();
    }
    
    /**
     * Creates a plain instance only when none exists; it never loads the volatile network,
     * location or tablet data.
     */
    public static Preferences getInstance()
    {
        if (ourInstance == null)
        {
            ourInstance = new Preferences();
        }
        return ourInstance;
    }

    /**
     * With fullReload true, always builds a new instance that includes network, location and
     * tablet data, and records the time for getInstance(long); with false it behaves like
     * getInstance().
     */
    public static Preferences getInstance(boolean fullReload)
    {
        if (fullReload)
        {
            ourInstance = new Preferences(fullReload);
            instanceCreated = new Date();
        }
        else if (ourInstance == null)
        {
            ourInstance = new Preferences();
        }
        return ourInstance;
    }
    
    /**
     * maximumAge is in milliseconds, matching Date.getTime(). Example: last full reload at 10,000,
     * now 70,000, maximumAge 30,000 gives age 60,000 > 30,000, so a full reload runs; with
     * maximumAge 90,000 the current instance is returned.
     */
    public static Preferences getInstance(long maximumAge)
    {
    	Preferences prefs;
    	// With no recorded full reload, or no instance yet, a full reload is forced whatever the
    	// age.
    	if (instanceCreated == null || ourInstance == null)
    		prefs = getInstance(true);
    	else
    	{
        	final long now = new Date().getTime();
        	final long age = now - instanceCreated.getTime();
    		if (age > maximumAge)
    			prefs = getInstance(true);
    		else
    			prefs = ourInstance;
    	}
    	
    	return prefs;
    }

    // Preferences fields - these are the ones we care about
    private String email, name, password;
    private String facebookId, facebookAccessToken, googleAccessToken;
    private long userId;
    private String sessionToken, sessionId, smallUrl, mediumUrl, largeUrl;
    private String latitude, longitude, network, gcmRegistrationToken;
    private static String appDataId;
    private static String androidId;
    /**
     * Set only by the full-reload constructor when a provider has a last known fix; otherwise
     * null.
     */
    private Location location;
    private boolean soundEnabled;
    private boolean testMode;
    private String version;
    private Enums.Bundle bundle;
    /**
     * Cached copy of the value in the "alternate_host" preferences file; filled lazily by
     * getAlternateHost.
     */
    private static String alternateHost;
    private boolean finishedTutorial;
    private boolean opponentDiceEnabled;
    private boolean guestMode;
    private boolean nameAutoGenerated;
    /**
     * The initializer is overwritten by the constructor, which reads SHOW_ADS with the same
     * default of true.
     */
    private boolean showAds = true;
    /**
     * Final, so a purchase is only seen through a new instance; onRemoveAdsPurchased gets one by
     * going through set().
     */
    private final boolean removeAdsPurchased;
    private boolean isSignedIntoGooglePlayGames;
    private boolean syncedGoogleLeaderboard;
    private boolean syncedGoogleAchievements;
    

    /**
     * Builds a User from the cached fields, with the stored name used for both display name and
     * name; set(...) uses it to save the player's own record.
     */
    public User getDeviceUser()
    {
        User user = new User();
        user.setDisplayName(getName());
        user.setName(getName());
        user.setPictureUrlLarge(getLargeUrl());
        user.setPictureUrlMedium(getMediumUrl());
        user.setPictureUrlSmall(getSmallUrl());
        user.setUserId(getUserId());
        return user;
    }

    private static String imei;
    private static String mac;
    /**
     * Reads the storage cache on every call, so the static mac is overwritten each time; only when
     * nothing is cached does it ask WifiManager, and only a non-null address is written back. A
     * SecurityException is logged and the method returns whatever mac holds, possibly null. With
     * upper true, "aa:bb" comes back as "AA:BB".
     */
    public static String getMac(boolean upper)
    {
    	mac = Application.getStorage().get("mac", String.class);
    	
    	// get the MAC address and cache it in storage
    	try
    	{
            if (mac == null)
            {
                WifiManager wifiMan = (WifiManager) Application.getContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();

                if (wifiInf != null)
                {
                    mac = wifiInf.getMacAddress();
                    if (mac != null) {
                        Application.getStorage().put("mac", mac);
                    }
                }
            }
        }
        catch (SecurityException e)
        {
            Timber.e(e,"Security exception getting WiFi information");
        }

    	// A null address is returned as null in both modes instead of being upper-cased.
    	return upper ? (mac == null ? mac : mac.toUpperCase()) : mac;
    }
    
    public static String getMac()
    {
    	return getMac(false);
    }

    public String getEmail()
    {
        return email;
    }

    public String getName()
    {
        return name;
    }
    
    public String getPassword()
    {
    	return password;
    }
    
    public String getFacebookId()
    {
    	return facebookId;
    }
    
    public String getFBAT()
    {
    	return facebookAccessToken;
    }

    /**
     * Stores "" and sets the field to null; getAccessToken and resetAllButCredentials treat both
     * as no token, and the next rebuild reads "".
     */
    public void clearFBAT()
    {
        final Context context = Application.getContext();
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = settings.edit();

        editor.putString(FACEBOOK_ACCESS_TOKEN, "");
        editor.apply();
        facebookAccessToken = null;
    }
    
    
    public long getUserId()
    {
        return userId;
    }
    
    public String getSessionToken()
    {
        return sessionToken;
    }

    /**
     * Null unless the current instance came from a full reload that found a last known fix.
     */
    public Location getLocation() { return location; }

	/**
	 * Returns the static cache filled by getDeviceId(), which the static initializer calls, so it
	 * is shared by all instances.
	 */
	public String getAndroidId()
	{
		return androidId;
	}

	public String getSmallUrl()
	{
		return smallUrl;
	}

	public String getMediumUrl()
	{
		return mediumUrl;
	}

	public String getLargeUrl()
	{
		return largeUrl;
	}

    public boolean isFinishedTutorial()
    {
        return finishedTutorial;
    }

    /**
     * Updates this instance's field and storage in place without replacing the shared instance,
     * unlike the static set methods.
     */
    public void setTutorialFinished(Context context)
    {
        finishedTutorial = true;
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FINISHED_TUTORIAL, true);
        editor.apply();
    }

    public boolean isTestMode()
    {
        return testMode;
    }

    public boolean isGuestMode()
    {
        return guestMode;
    }

    public boolean isNameAutoGenerated()
    {
        return nameAutoGenerated;
    }

    public boolean isShowAds()
    {
        return showAds;
    }

    public boolean hasPurchasedRemoveAds()
    {
        return removeAdsPurchased;
    }

    
    /**
     * Goes through set(), which rebuilds the shared instance; the instance this was called on
     * keeps its old final removeAdsPurchased value, so callers must fetch getInstance() again to
     * see true.
     */
    public void onRemoveAdsPurchased()
    {
        set(Preferences.REMOVE_ADS_PURCHASED, true);
    }

    /**
     * Delegates to SettingsController instead of reading the soundEnabled field loaded in the
     * constructor.
     */
    public boolean isSoundEnabled()
    {
        return SettingsController.areGameplaySoundsEnabled();
    }

    /**
     * An empty token counts as logged out; the constructor reads SESSION_TOKEN with "" as its
     * default, so a fresh install is logged out.
     */
    public boolean isLoggedIn()
    {
        return sessionToken != null && sessionToken.length() > 0;
    }

    /**
     * Loads only the stored fields from the default preferences. Account strings default to "",
     * while session id and picture URLs default to null; network, location and coordinates are
     * filled only by the full-reload constructor.
     */
    private Preferences()
    {
        final Context context = Application.getContext();
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        email = settings.getString(EMAIL, "");
        name = settings.getString(USERNAME, "");
        password = settings.getString(PASSWORD, "");
        facebookId = settings.getString(FACEBOOK_ID, "");
        facebookAccessToken = settings.getString(FACEBOOK_ACCESS_TOKEN, "");
        googleAccessToken = settings.getString(GOOGLE_ACCESS_TOKEN, "");
        // userId may be persisted as a String; convert it to a long
        try
        {
            // getLong throws ClassCastException when USER_ID was stored as a String, which
            // set(Context, Bundle) does. The catch converts it once, for example "42" to 42L, and
            // writes it back as a long so later loads take the first path.
            userId = settings.getLong(USER_ID, -1L);
        }
        catch (ClassCastException e)
        {
            userId = Long.valueOf(settings.getString(USER_ID, ""));
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(USER_ID, userId);
            editor.apply();
        }
        sessionToken = settings.getString(SESSION_TOKEN, "");
        sessionId = settings.getString(SESSION_ID, null);
        smallUrl = settings.getString(PICTURE_URL_SMALL, null);
        mediumUrl = settings.getString(PICTURE_URL_MEDIUM, null);
        largeUrl = settings.getString(PICTURE_URL_LARGE, null);
        finishedTutorial = settings.getBoolean(FINISHED_TUTORIAL, false);
        guestMode = settings.getBoolean(GUEST_MODE, false);
        showAds = settings.getBoolean(SHOW_ADS, true);
        removeAdsPurchased = settings.getBoolean(REMOVE_ADS_PURCHASED, false);
        nameAutoGenerated = settings.getBoolean(NAME_AUTO_GENERATED, false);
		gcmRegistrationToken = settings.getString(GCM_REGISTRATION_TOKEN, null);
        // Read from the "soundsPref" key, the same key soundsEnabled() reads.
        soundEnabled = settings.getBoolean("soundsPref", true);
        opponentDiceEnabled = settings.getBoolean(OPPONENT_DICE_ENABLED, true);
        isSignedIntoGooglePlayGames = settings.getBoolean(GOOGLE_PLAY_GAMES_SIGNED_IN, false);
        syncedGoogleAchievements = settings.getBoolean(SYNCED_GOOGLE_ACHIEVEMENTS, false);
        syncedGoogleLeaderboard = settings.getBoolean(SYNCED_GOOGLE_LEADERBOARD, false);

        bundle = Config.BUNDLE;
        // True only when the build allows test mode and the stored flag agrees; the stored flag
        // defaults to true, so a test build with nothing stored starts in test mode, and other
        // builds always get false.
        testMode = Config.isTestMode() && settings.getBoolean(TEST_MODE, true);
        version = Config.VERSION;
    }
    
    /**
     * Looked up once per process from Settings.Secure and cached in the static androidId.
     */
    public static String getDeviceId()
    {
    	if (androidId == null)
    	{
        	androidId = Settings.Secure.getString(Application.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    	}
    	return androidId;
    }

    /**
     * Calls this() first so all stored values are loaded, then, if updateVolatile is set, adds the
     * connection type, the last known location and the tablet flag.
     */
    private Preferences(boolean updateVolatile)
    {
        this();
        if (updateVolatile)
        {
            Context context = Application.getContext();
            // Fill out the volatile data
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            network = Connectivity.getConnectionType();
            // This local hides the static hasTelephony field; it is based on phone type, not on
            // the package feature that hasTelephony() checks.
            boolean hasTelephony = true;

            LocationManager locMan = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are listed and only the first one is asked; with none
            // enabled, or no fix, location and coordinates stay null.
            List<String> providers = locMan.getProviders(true);
            if (providers.size() > 0) {
                Location loc = locMan.getLastKnownLocation(providers.get(0));
                if (loc != null) {
                    location = loc;
                    // String concatenation turns the double into its decimal text, for example
                    // 51.5 becomes "51.5".
                    latitude = "" + loc.getLatitude();
                    longitude = "" + loc.getLongitude();
                }
            }

            // check to see what kind of device
            TelephonyManager  manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or PHONE_TYPE_NONE means the device is treated as a
            // tablet.
            if (manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = true;
            }
            else {
                hasTelephony = false;
            }
            final SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(IS_TABLET, !hasTelephony);
            editor.apply();
        }
    }

    /**
     * Joins the parameter map into a query string, replacing only spaces with "%20"; other
     * characters are left as they are. A map of c_os=8.1 and c_platform=android gives
     * "c_os=8.1&c_platform=android", with pairs in the HashMap's iteration order.
     */
    public String toDefaultParams()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : toDefaultParameterMap().entrySet())
        {
            if (sb.length() > 0)
                sb.append("&");
            sb.append(entry.getKey()).append("=").append(entry.getValue().replace(" ", "%20"));
        }
        return sb.toString();
    }

    /**
     * Pairs entries[i] with keys[i]; the loop indexes keys with the length of entries, so both
     * arrays must keep the same count (20 each) and order. Values that are null or empty are
     * dropped, so missing data removes the key instead of sending it blank.
     */
    public Map<String, String> toDefaultParameterMap()
    {
        Map<String, String> params = new HashMap<>();
        Locale locale = Locale.getDefault();

        String localeS = locale.toString();
        // Locale.toString() can be empty, which matches the pattern but is then dropped as empty
        // by the loop below.
        if (localeS == null || !LOCALE_PATTERN.matcher(localeS).matches())
            localeS = null;

        // androidId feeds both c_uuid and c_android_id. Coordinates and network are present only
        // after a full reload, and googleAdId may still be null if the background lookup has not
        // finished.
        final String[] entries = new String[]
        { latitude, longitude, version, bundle.name(),
        		Build.MODEL, Build.VERSION.RELEASE,
        		"android", localeS,
        		androidId, androidId, imei, mac,
        		sessionToken, sessionId, network, Config.STORE.toString(), "true",
        		gcmRegistrationToken,
                googleAdId, getAppDataId()
        };
        final String[] keys = new String[] 
        { "c_lat", "c_lng", "c_version", "c_bundle",
        		"c_device", "c_os", "c_platform", "c_locale", 
        		"c_uuid", "c_android_id", "c_imei", "c_mac",
        		"SessionToken", "c_session", "c_network", "c_store", "c_push_enabled", "c_push_token", "c_google_ad_id", "c_app_data_id"
        };
        
        for (int i = 0; i < entries.length; i ++)
        {
        	String value = entries[i];
        	// For example, the default sessionToken "" means no SessionToken key is sent.
        	if (value != null && value.length() > 0)
        	{
        		params.put(keys[i], value);
        	}
        }

        return params;
    }

    /**
     * Copies only the keys the Bundle contains, leaving the others untouched. USER_ID is stored as
     * a String here; the constructor converts it to a long on the next load. The rebuilt instance
     * is a plain one, so network and location data are gone until the next full reload, as with
     * every set method.
     */
    public static void set(Context context, Bundle bundle)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = settings.edit();
		
        if (bundle.containsKey(EMAIL)) editor.putString(EMAIL, bundle.getString(EMAIL));
        if (bundle.containsKey(USERNAME)) editor.putString(USERNAME, bundle.getString(USERNAME));
        if (bundle.containsKey(PASSWORD)) editor.putString(PASSWORD, bundle.getString(PASSWORD));
        if (bundle.containsKey(FACEBOOK_ID)) editor.putString(FACEBOOK_ID, bundle.getString(FACEBOOK_ID));
        if (bundle.containsKey(FACEBOOK_ACCESS_TOKEN)) editor.putString(FACEBOOK_ACCESS_TOKEN, bundle.getString(FACEBOOK_ACCESS_TOKEN));
        if (bundle.containsKey(GOOGLE_ACCESS_TOKEN)) editor.putString(GOOGLE_ACCESS_TOKEN, bundle.getString(GOOGLE_ACCESS_TOKEN));
        if (bundle.containsKey(USER_ID)) editor.putString(USER_ID, bundle.getString(USER_ID));
        if (bundle.containsKey(SESSION_TOKEN)) editor.putString(SESSION_TOKEN, bundle.getString(SESSION_TOKEN));
        if (bundle.containsKey(GOOGLE_PLAY_GAMES_SIGNED_IN)) editor.putBoolean(GOOGLE_PLAY_GAMES_SIGNED_IN,  bundle.getBoolean(GOOGLE_PLAY_GAMES_SIGNED_IN));
        if (bundle.containsKey(SYNCED_GOOGLE_LEADERBOARD)) editor.putBoolean(SYNCED_GOOGLE_LEADERBOARD,  bundle.getBoolean(SYNCED_GOOGLE_LEADERBOARD));
        if (bundle.containsKey(SYNCED_GOOGLE_ACHIEVEMENTS)) editor.putBoolean(SYNCED_GOOGLE_ACHIEVEMENTS,  bundle.getBoolean(SYNCED_GOOGLE_ACHIEVEMENTS));

        editor.apply();
        // apply() updates the in-memory preferences at once and writes to disk later, so the new
        // instance already sees these values.
        ourInstance = new Preferences();
    }

    /**
     * Stores only the session id from the response, then rebuilds.
     */
    public static void set(Context context, OpenCreateResponse openCreateResponse)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();

        editor.putString(SESSION_ID, openCreateResponse.getSessionId());
        editor.apply();
        ourInstance = new Preferences();
    }

    /**
     * Stores the profile returned by the server, including picture URLs, bonus roll count and the
     * guest, auto-name and ads flags, then rebuilds and saves the player's own User record from
     * the new instance.
     */
    public static void set(UserGetResponse userGetResponse)
    {
    	final Context context = Application.getContext();
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = settings.edit();
        editor.putLong(USER_ID, userGetResponse.getUserId());
        editor.putString(EMAIL, userGetResponse.getEmail());
        editor.putString(FACEBOOK_ID, userGetResponse.getFacebookUid());
        editor.putString(Preferences.USERNAME, userGetResponse.getName());
        editor.putString(Preferences.PICTURE_URL_LARGE, userGetResponse.getPictureUrlLarge());
        editor.putString(Preferences.PICTURE_URL_MEDIUM, userGetResponse.getPictureUrlMedium());
        editor.putString(Preferences.PICTURE_URL_SMALL, userGetResponse.getPictureUrlSmall());
        editor.putInt(Preferences.BONUS_ROLLS, userGetResponse.getBonusRollCount());
        editor.putBoolean(GUEST_MODE, userGetResponse.isGuest());
        editor.putBoolean(NAME_AUTO_GENERATED, userGetResponse.isNameAutoGenerated());
        editor.putBoolean(SHOW_ADS, userGetResponse.isShowAds());
        editor.apply();
        ourInstance = new Preferences();
        // The player's own record, read as any player's is (head-to-head stats, say).
        User.save(ourInstance.getDeviceUser());
    }
    public static void set(SessionCreateResponse createResponse)
    {
        set(Application.getContext(), createResponse);
    }

    public static void set(UserCreateResponse createResponse)
    {
        set(Application.getContext(), createResponse);
    }

    /**
     * Stores the login result including the password and session token. The tutorial and
     * first-login flags are written only when this is not the first login for the game; on a first
     * login their stored values are left as they were.
     */
    public static void set(Context context, SessionCreateResponse createResponse)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();

        editor.putLong(USER_ID, createResponse.getUserId());
        editor.putString(EMAIL, createResponse.getEmail());
        editor.putString(USERNAME, createResponse.getName());
        editor.putString(PASSWORD, createResponse.getPassword());
        editor.putString(SESSION_TOKEN, createResponse.getSessionToken());
        editor.putBoolean(GUEST_MODE, createResponse.isGuest());
        editor.putBoolean(NAME_AUTO_GENERATED, createResponse.isNameAutoGenerated());

        if (!createResponse.isFirstLoginForGame()) {
        	editor.putBoolean(FINISHED_TUTORIAL, true);
        	editor.putBoolean(FIRST_LOGIN_FOR_GAME, false);
        }
        editor.apply();
        ourInstance = new Preferences();
        User.save(ourInstance.getDeviceUser());
    }

    /**
     * Unlike the session variant, writes the tutorial flag in both cases, false on a first login
     * and true otherwise, and stores no email or password.
     */
    public static void set(Context context, UserCreateResponse createResponse)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();

        editor.putLong(USER_ID, createResponse.getUserId());
        editor.putString(USERNAME, createResponse.getName());
        editor.putString(SESSION_TOKEN, createResponse.getSessionToken());
        editor.putBoolean(GUEST_MODE, createResponse.isGuest());
        editor.putBoolean(NAME_AUTO_GENERATED, createResponse.isNameAutoGenerated());
        editor.putBoolean(FINISHED_TUTORIAL, !createResponse.isFirstLoginForGame());
        editor.apply();
        ourInstance = new Preferences();
        User.save(ourInstance.getDeviceUser());
    }

    /**
     * Only Facebook and Google credentials are stored; any other provider returns without writing
     * or rebuilding. For Google only the token is kept, with no user id.
     */
    public static void set(Authentication.Credentials credentials)
    {
        if (credentials.getProvider() == Authentication.Provider.Facebook || credentials.getProvider() == Authentication.Provider.Google)
        {
	    	final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
			final SharedPreferences.Editor editor = settings.edit();
            if (credentials.getProvider() == Authentication.Provider.Facebook)
	        {
	        	editor.putString(FACEBOOK_ACCESS_TOKEN, credentials.getToken());
	        	editor.putString(FACEBOOK_ID, credentials.getUserId());
	        }
	        else if (credentials.getProvider() == Authentication.Provider.Google)
	        {
	        	editor.putString(GOOGLE_ACCESS_TOKEN, credentials.getToken());
	        }
	
	        editor.apply();
	        ourInstance = new Preferences();
        }
    }
    
	public static void set(String key, String value) 
	{
		set(key, value, false);
	}
	
	/**
	 * With immediate true, commit() writes to disk before returning; otherwise apply() writes in
	 * the background. Either way the shared instance is rebuilt afterwards.
	 */
	public static void set(String key, String value, boolean immediate)
	{
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
        if (immediate)
        {
        	editor.commit();
        }
        else
        {
        	editor.apply();
        }
        ourInstance = new Preferences();
	}
	
	public static void set(String key, int value) 
	{
		set(key, value, false);
	}
	
	/**
	 * Same write path as the String variant, for int values.
	 */
	public static void set(String key, int value, boolean immediate)
	{
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
        if (immediate)
        {
        	editor.commit();
        }
        else
        {
        	editor.apply();
        }
        ourInstance = new Preferences();
	}
	
	public static void set(String key, boolean value)
	{
		set(key, value, false);
	}

	/**
	 * Same write path as the String variant, for boolean values.
	 */
	public static void set(String key, boolean value, boolean immediate)
	{
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		final SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
        if (immediate)
        {
        	editor.commit();
        }
        else
        {
        	editor.apply();
        }
        ourInstance = new Preferences();
	}
	
	/**
	 * Reads storage directly, not the cached instance, and gives "" when the key is missing.
	 */
	public static String getString(String key)
	{
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		return settings.getString(key, "");
	}
	
	public static boolean getBoolean(String key)
	{
		return getBoolean(key, false);
	}
	
	/**
	 * Reads storage directly with the given default, bypassing the cached fields.
	 */
	public static boolean getBoolean(String key, boolean defaultValue)
	{
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		return settings.getBoolean(key, defaultValue);
	}
	
	public static int getInt(String key, int defaultValue)
	{
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		return settings.getInt(key, defaultValue);
	}

    /**
     * Same empty-token test as isLoggedIn(), applied to the shared instance, which getInstance()
     * creates if needed.
     */
    public static boolean haveCredentials()
    {
        return getInstance().sessionToken != null && getInstance().sessionToken.length() > 0;
    }

    /**
     * Blanks only email and session token; password, user id and social tokens stay stored.
     */
    public static void clearCredentials()
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(EMAIL, "");
		editor.putString(SESSION_TOKEN, "");
        editor.apply();
        ourInstance = new Preferences();
    }

    /**
     * Clears all the local settings and storage, optionally killing the app's process.
     *
     * @param killsProcess whether to kill the app's process afterwards
     * @param keepNUFEvents passed on to {@link LimitedEvent#resetAll}
     */
    public static void resetPreferences(boolean killsProcess, boolean keepNUFEvents)
    {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
		final SharedPreferences.Editor editor = settings.edit();
		editor.clear();
        editor.commit();
        // The rebuilt instance reads the cleared store, so every field takes its default.
        ourInstance = new Preferences();
        LimitedEvent.resetAll(keepNUFEvents);
        Application.getStorage().clearAllData();
        if (killsProcess)
        {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Always kills the process after the reset.
     */
    public static void resetPreferences(boolean keepNUFEvents) {
        resetPreferences(true, keepNUFEvents);
    }

    //***
    //region Saving core credentials during reset
    //***

    /**
     * Resets all preferences but restores the login token and related information
     * so the user doesn't have to log in again.
     */
    public static void resetAllButCredentials() {
        // Reads everything to carry over before resetPreferences clears it: the Facebook and
        // Google tokens, Facebook user id, push token, Play Games flag and test mode. Email,
        // password, user id and session token are not carried over.
        Preferences currentPrefs = getInstance();
        String fbToken = currentPrefs.getFBAT();
        String googleToken = currentPrefs.getGoogleAccessToken();
        String fbUid = currentPrefs.getFacebookId();

        String gcmToken = getString(GCM_REGISTRATION_TOKEN);
        boolean gplaySignedIn = getBoolean(GOOGLE_PLAY_GAMES_SIGNED_IN);
        // Taken from the instance, so it is the combined build and stored value, and that result
        // is written back as TEST_MODE.
        boolean testModeEnabled = currentPrefs.isTestMode();

        // Reset everything but don't kill.
        Preferences.resetPreferences(false, false);

        // A Facebook token wins over a Google one. When neither is present no provider is assigned
        // here, and set(Credentials) writes only for Facebook or Google.
        Authentication.Credentials deviceCredentials = new Authentication.Credentials();
        if (fbToken != null && !fbToken.isEmpty()) {
            deviceCredentials.setProvider(Authentication.Provider.Facebook);
            deviceCredentials.setUserId(fbUid);
            deviceCredentials.setToken(fbToken);
        }
        else if (googleToken != null && !googleToken.isEmpty()) {
            deviceCredentials.setProvider(Authentication.Provider.Google);
            deviceCredentials.setToken(googleToken);
        }
        // Each of these calls rebuilds the shared instance in turn.
        Preferences.set(deviceCredentials);
        // getString returned "" if no push token was stored, so "" is written back and the
        // parameter map later drops it as empty.
        Preferences.set(GCM_REGISTRATION_TOKEN, gcmToken);
        Preferences.set(GOOGLE_PLAY_GAMES_SIGNED_IN, gplaySignedIn);
        Preferences.set(TEST_MODE, testModeEnabled);
    }

    //***
    //endregion
    //***

    //***
    //region Alternate host support
    //***

    public static void setAlternateHost(String host)
    {
    	Context context = Application.getContext();
    	SharedPreferences prefs = context.getSharedPreferences("alternate_host", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	if (host == null || host.length() == 0)
    	{
    		editor.remove("alternate_host");
    	}
    	else
    	{
    		editor.putString("alternate_host", host);
    	}
    	editor.commit();

        alternateHost = host;

        resetPreferences(true, false);
    }

    /**
     * Reads the "alternate_host" file only while the cache is null; with nothing stored it caches
     * and returns "" rather than null.
     */
    public static String getAlternateHost()
    {
    	if (alternateHost == null)
    	{
        	Context context = Application.getContext();
        	SharedPreferences prefs = context.getSharedPreferences("alternate_host", Context.MODE_PRIVATE);
        	alternateHost = prefs.getString("alternate_host", "");
    	}
    	
    	return alternateHost;
    }

    //***
    //endregion
    //***
    
    //***
    //region Static fields regarding the device
    //***

    public static boolean soundsEnabled()
    {
        final Context context = Application.getContext();
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean("soundsPref", true);
    }

    /**
     * Reads the flag stored by the last full reload; false if none has run.
     */
    public static boolean isTablet()
    {
        final Context context = Application.getContext();
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(IS_TABLET, false);
    }

    public String getGoogleAccessToken()
    {
        return googleAccessToken;
    }

    /**
     * Changes only this instance's field; nothing is written to storage, and the next rebuild
     * reloads the stored token.
     */
    public void setGoogleAccessToken(String googleAccessToken)
    {
        this.googleAccessToken = googleAccessToken;
    }

    /**
     * The storage cache is read first; only without a cached value is TelephonyManager asked. A
     * SecurityException is logged and leaves imei null. A value with characters outside letters,
     * digits, underscores and dash marks is discarded, and only a kept, non-null value is cached.
     */
    public static String getImei()
    {
    	// get the IMEI number and cache it in storage
    	imei = Application.getStorage().get("imei", String.class);
    	if (imei == null)
        {
	        TelephonyManager telephonyManager = (TelephonyManager) Application.getContext().getSystemService(Context.TELEPHONY_SERVICE);
	        try
	        {
	            imei = telephonyManager.getDeviceId();
	        }
	        catch (SecurityException e)
	        {
	            Timber.e(e, "Security exception getting device id");
	        }
			if (imei != null && !imei.matches("[a-zA-Z0-9-_–—]*"))
	    	{
	    		imei = null;
	    	}
			if (imei != null) {
                Application.getStorage().put("imei", imei);
            }
        }
    	return imei;
    }
    
    public String getGcmRegistrationToken()
    {
    	return gcmRegistrationToken;
    }

    public boolean isSignedIntoGooglePlayGames()
    {
        return isSignedIntoGooglePlayGames;
    }

    /**
     * In memory only; a later rebuild reloads GOOGLE_PLAY_GAMES_SIGNED_IN from storage, so
     * persisting needs set(GOOGLE_PLAY_GAMES_SIGNED_IN, value).
     */
    public void setIsSignedIntoGooglePlayGames(boolean value)
    {
        isSignedIntoGooglePlayGames = value;
    }

    public boolean hasSyncedGoogleLeaderboard()
    {
        return syncedGoogleLeaderboard;
    }

    public boolean hasSyncedGoogleAchievements()
    {
        return syncedGoogleAchievements;
    }

    /**
     * Facebook's token is preferred when both exist. Example: Facebook token "" and Google token
     * "abc" gives "abc".
     */
    public String getAccessToken()
    {
        // empty string instead of null when there is no token
        if (facebookAccessToken != null && !facebookAccessToken.isEmpty())
        {
            return facebookAccessToken;
        }
        else if (googleAccessToken != null && !googleAccessToken.isEmpty())
        {
            return googleAccessToken;
        }
        else
        {
            return "";
        }
    }

    // cache
    private static String packageName;
    private static String carrierName;
    private static String appVersion;
    /**
     * Boxed so that null means the feature has not been checked yet.
     */
    private static Boolean hasTelephony;

    /**
     * Checks the telephony package feature once, which can differ from the phone-type check the
     * full-reload constructor uses for the tablet flag.
     */
    public static boolean hasTelephony()
    {
	    if (hasTelephony == null)
	    {
		    hasTelephony = Application.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	    }
	    return hasTelephony;
    }

    /**
     * "" when the device lacks telephony; otherwise the operator name as reported, which is cached
     * even if empty.
     */
    public static String getCarrierName()
    {
    	if (carrierName == null)
    	{
			if (hasTelephony())
			{
				final TelephonyManager manager = (TelephonyManager) Application.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				carrierName = manager.getNetworkOperatorName();
			}
            else
			{
				carrierName = "";
			}
    	}
    	
    	return carrierName;
    }

    public static String getPackageName()
    {
	    if (packageName == null)
	    {
		    packageName = Application.getContext().getPackageName();
	    }

        return packageName;
    }

    /**
     * Looks up this package's versionName once; "" if the package info is not found.
     */
    public static String getAppVersion() {
        if (appVersion == null) {
            PackageManager manager = Application.getContext().getPackageManager();
            try {
                appVersion = manager.getPackageInfo(Application.getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
            }
        }

        return appVersion;
    }

    public static String getDeviceBrand()
    {
        return Build.BRAND;
    }

    public static String getDeviceModel()
    {
        return Build.MODEL;
    }
    
    public static String getSerialNumber()
    {
    	return Build.SERIAL;
    }
    
    public static String getLanguage()
    {
    	return Locale.getDefault().getLanguage();
    }

    public static String getOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread, hence
     * the separate thread. Any listed failure leaves googleAdId null, and toDefaultParameterMap
     * then omits c_google_ad_id.
     */
    private static void fetchGoogleAdId()
    {
    	new Thread(new Runnable()
			{
    			@Override
    			public void run()
    			{
    				try
    				{
    					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Application.getContext());
    					googleAdId = adInfo.getId();
    				}
    				catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException ioe)
    				{
						// do nothing
					}
				}
			}).start();
    }

    //***
    //endregion
    //***


    //***
    //region Opponent custom dice
    //***

    public boolean areOpponentCustomDiceEnabled()
    {
        // Loaded from OPPONENT_DICE_ENABLED, default true.
        return opponentDiceEnabled;
    }

    /**
     * In memory only; the next rebuild reloads the stored value.
     */
    public void setOpponentCustomDiceEnabled(boolean enabled)
    {
        opponentDiceEnabled = enabled;
    }

    //***
    //endregion
    //***


    //***
    //region User-specific flags for local info
    //***

    private static final String BONUS_ROLL_DIALOG_PREFS_STORE = "first_bonus_roll";
    public static final String SEEN_BONUS_ROLL_INFO_DIALOG = "display_first_screen";
    public static final String SEEN_BONUS_ROLL_USED_DIALOG = "display_third_screen";

    
    public boolean hasSeenBonusRollInfo()
    {
        return Application.getContext()
                .getSharedPreferences(BONUS_ROLL_DIALOG_PREFS_STORE, Context.MODE_PRIVATE)
                .getBoolean(SEEN_BONUS_ROLL_INFO_DIALOG, false);
    }

    public boolean hasSeenBonusRollUsed()
    {
    	return Application.getContext().getSharedPreferences(BONUS_ROLL_DIALOG_PREFS_STORE, Context.MODE_PRIVATE).getBoolean(SEEN_BONUS_ROLL_USED_DIALOG, false);
    }
    
    /**
     * Uses commit(), so the flag is on disk before the method returns.
     */
    public void setSeenBonusRollInfo()
    {
        SharedPreferences settings = Application.getContext().getSharedPreferences(BONUS_ROLL_DIALOG_PREFS_STORE, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SEEN_BONUS_ROLL_INFO_DIALOG, true);
        editor.commit();
    }
    
    /**
     * Like setSeenBonusRollInfo, writes synchronously to the separate dialog file.
     */
    public void setSeenBonusRollUsed()
    {
    	SharedPreferences settings = Application.getContext().getSharedPreferences(BONUS_ROLL_DIALOG_PREFS_STORE, Context.MODE_PRIVATE);
    	final SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SEEN_BONUS_ROLL_USED_DIALOG, true);
        editor.commit();
    }

    //***
    //endregion
    //***

    //***
    //region Value for identifying this install
    //***

    public String getAppDataId(){
        SharedPreferences prefs = Application.getContext().getSharedPreferences(APP_DATA_ID_STORE, Context.MODE_PRIVATE);
        String appDataId = prefs.getString(APP_DATA_ID_KEY, "");
        if (appDataId == null || appDataId.equals("")){
            appDataId = UUID.randomUUID().toString();
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(APP_DATA_ID_KEY, appDataId);
            editor.commit();
        }
        return appDataId;
    }

    //***
    //endregion
    //***
}
