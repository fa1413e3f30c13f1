/*
 * Builds and drives the settings screen: it inflates the preference tree from an XML resource,
 * looks up each preference by key, and wires most of them to listeners held by a
 * SettingsController that is created with the view. The controller fetches the user's data, and
 * userResponseHandler stores the result and refreshes the account summaries, the avatar and the
 * currency entry. Preferences are pruned at setup by store, ads state, downloaded assets and test
 * mode. refreshPreferences re-derives which account fields are enabled for guests versus signed-in
 * users. Activity results are routed by request code to the avatar upload, a user refetch or
 * registered listeners.
 */
package com.renvifen.core.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydero.io.StringUtils;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.cydero.utils.network.ContentDownloader;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.AsyncHttpResponseHandler;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.InventoryUtils;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.OnAssetsCleanedListener;
import com.renvifen.core.login.flow.LoginFlow;
import com.renvifen.core.settings.api.UserSetPictureRequest;
import com.renvifen.core.settings.widgets.AvatarPreference;
import com.renvifen.core.settings.widgets.UpdatableEditTextPreference;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.login.datasource.UserGetResponse;
import com.renvifen.yahtzee.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Fragment implementing the settings screen
 */
@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment implements OnActivityResultObservable {

    /**
     * Account edit fields whose summaries are refilled from the controller after each user fetch
     * and whose enabled state follows guest mode in refreshPreferences.
     */
    private UpdatableEditTextPreference usernamePref;
    private UpdatableEditTextPreference emailPref;
    private UpdatableEditTextPreference passwordPref;

    /**
     * Avatar entry whose image view receives the cached picture, the fetched picture and a newly
     * picked picture.
     */
    private AvatarPreference picture;

    /**
     * Sign-in entry, removed from the account category by refreshPreferences once the user is not
     * a guest.
     */
    private Preference connectPreference;

    private CheckBoxPreference gameplaySoundsPref;
    private CheckBoxPreference notificationSoundsPref;
    private CheckBoxPreference opponentDicePref;

    private Preference bridgeGamePref;

    /**
     * Null until onViewCreated looks it up, which is why the public currency setter checks it
     * before use.
     */
    private Preference currencyPreference;

    /**
     * Its summary shows the current downloaded-asset size; it is removed from the category when
     * nothing is downloaded.
     */
    private Preference deleteDownloadedAssets;

    private Preference tosPreference;

    private Preference privacyPolicyPreference;

    /**
     * Not private so the clear-logs handler below can reset its summary.
     */
    Preference clearLogs;

    /**
     * Request code to listener, filled by registerOnActivityResultListener; codes 10 and 20 are
     * matched first in onActivityResult, so this map is only consulted for other codes.
     */
    private Map<Integer, OnActivityResultListener> onActivityResultListeners = new HashMap<Integer, OnActivityResultListener>();

    private SettingsController settingsController;

    /**
     * Passed to the controller to receive user-data responses; the TypeToken keeps the generic
     * type so the body can be parsed as APIResponse<UserGetResponse>.
     */
    TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler = new TypedAsyncHttpResponseHandler<UserGetResponse>(new TypeToken<APIResponse<UserGetResponse>>() {
    }) {

        @Override
        public void onSuccess(int i, APIResponse<UserGetResponse> userGetResponseAPIResponse) {
            // The spinner is hidden on success, failure and error alike, so a fetch never leaves
            // it showing.
            SpinnerHelper.hideSpinner();
            UserGetResponse userGetResponse = userGetResponseAPIResponse.getData();
            // Saved first so the reset and the name and email reads that follow run after the new
            // user data is stored.
            Preferences.set(userGetResponse);
            settingsController.resetPreferences();


            settingsController.cacheOrDisplayAvatar(picture.getAvatarImageView());
            setCurrencyTextViewTextWithCurrencyQuantity();

            // Skips the summary update if the fields have not been looked up yet.
            if ((usernamePref != null) && (emailPref != null)) {
                String userName = settingsController.getName();
                String userEmail = settingsController.getEmail();

                usernamePref.setSummary(userName);
                emailPref.setSummary(userEmail);
                // Re-applies guest or signed-in enabled states, since the fetched data can change
                // them.
                refreshPreferences();
            }
        }

        @Override
        public void onFailure(APIResponse<UserGetResponse> apiResponse) {
            SpinnerHelper.hideSpinner();
        }

        @Override
        public void onError(Throwable throwable) {
            SpinnerHelper.hideSpinner();
        }
    };

    private SettingsController.SuccessFailureHandler clearLogFileSuccessFailureHandler = new SettingsController.SuccessFailureHandler() {
        @Override
        public void onSuccessOrFailure(boolean successful) {
            // Only a successful clear changes the summary, which becomes the int_bytes string
            // filled with 0.
            if (successful) {
                clearLogs.setSummary(Application.getContext().getString(R.string.int_bytes, 0));
            }
        }
    };

    /**
     * Handles the avatar upload response; only success is overridden, so other outcomes fall back
     * to DefaultHttpResponseHandler.
     */
    private final AsyncHttpResponseHandler updateAvatarHandler = new DefaultHttpResponseHandler() {
        @Override
        public void onSuccess(int httpStatus, String rawResponseBody) {
            // Refetch the user data after a delay so the new avatar is picked up
            Handler handler = new Handler();
            final Runnable retry = new Runnable() {
                @Override
                public void run() {
                    settingsController.fetchUserData();
                }
            };
            // Refetches after 500 ms; the Handler is bound to the looper of the thread that runs
            // onSuccess.
            handler.postDelayed(retry, 500);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // One controller per created view, holding this fragment; it is released in onDestroy.
        settingsController = new SettingsController<SettingsActivity>(this);
        // Both handlers must be set before fetchUserData runs at the end of this method.
        settingsController.setUserResponseHandler(userResponseHandler);
        settingsController.setClearLogFileSuccessFailureHandler(clearLogFileSuccessFailureHandler);

        // Must precede every findPreference call; the keys below must match those in this XML.
        addPreferencesFromResource(R.xml.settings);

        Preferences.getInstance();

        // The casts require the XML to declare these exact preference types, or a
        // ClassCastException is thrown here.
        usernamePref = (UpdatableEditTextPreference) findPreference("Name");
        emailPref = (UpdatableEditTextPreference) findPreference("Email");
        passwordPref = (UpdatableEditTextPreference) findPreference("Password");
        gameplaySoundsPref = (CheckBoxPreference) findPreference("soundsPref");
        notificationSoundsPref = (CheckBoxPreference) findPreference("notificationSoundsPref");
        opponentDicePref = (CheckBoxPreference) findPreference("opponentDicePref");
        bridgeGamePref = findPreference("toggleBridgeHarness");
        tosPreference = findPreference("termsOfService");
        privacyPolicyPreference = findPreference("privacyPolicy");
        usernamePref.setOnPreferenceChangeListener(settingsController.usernameListener);
        emailPref.setOnPreferenceChangeListener(settingsController.emailListener);
        passwordPref.setOnPreferenceChangeListener(settingsController.passwordListener);
        gameplaySoundsPref.setOnPreferenceChangeListener(settingsController.gameplaySoundsListener);
        notificationSoundsPref.setOnPreferenceChangeListener(settingsController.notificationSoundsListener);
        opponentDicePref.setOnPreferenceChangeListener(settingsController.opponentDiceListener);
        bridgeGamePref.setOnPreferenceClickListener(settingsController.bridgeHarnessListener);

        connectPreference = findPreference("Connect");
        final Activity activity = getActivity();
        connectPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // On completion the settings activity finishes and relaunches itself so the screen
                // is rebuilt with the new account state.
                LoginFlow flow = LoginFlow.constructDefaultLoginFlow(activity, new LoginFlow.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        // Restart the setting activity
                        activity.finish();
                        // Passing 0 for both animations, together with FLAG_ACTIVITY_NO_ANIMATION
                        // below, suppresses the close and open transitions.
                        activity.overridePendingTransition(0, 0);
                        Intent settingsIntent = new Intents.Builder("settings.VIEW").toIntent();
                        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(settingsIntent);
                    }
                });
                flow.forceStart();
                return true;
            }
        });

        PreferenceCategory gameSettings = (PreferenceCategory) this.findPreference("gamesettings");
        deleteDownloadedAssets = findPreference("deleteDownloadedAssets");
        // The click handler is attached only when assets exist on disk; otherwise the entry is
        // removed entirely.
        if (ContentDownloader.getDownloadedAssetsSize(activity) > 0) {
            deleteDownloadedAssets.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    InventoryUtils.promptToCleanAllDownloads(getActivity(), new OnAssetsCleanedListener() {
                        @Override
                        public void onAssetsCleaned() {
                            SafeToast.show(R.string.settings_prompt_delete_downloaded_assets_toast, Toast.LENGTH_SHORT);
                            // Refreshing updates the size summary after the cleanup.
                            refreshPreferences();
                        }
                    });
                    return true;
                }
            });
        } else {
            gameSettings.removePreference(deleteDownloadedAssets);
        }

        // Set game version info
        Preference version = this.findPreference("version");
        // Test mode adds the package name; with GAME_NAME "Dice", VERSION "2.0" and VERSION_CODE
        // 15 the normal summary reads "Dice - 2.0 (15)".
        if (Config.isTestMode()) {
            version.setSummary(String.format("%s - %s : %s (%s)", Config.GAME_NAME, Config.VERSION, Config.VERSION_CODE, Config.PACKAGE_NAME));
        } else {
            version.setSummary(String.format("%s - %s (%s)", Config.GAME_NAME, Config.VERSION, Config.VERSION_CODE));
        }

        Preference restorePurchases = this.findPreference("restorePurchases");
        // Restore purchases is kept only for the GoogleCheckout store.
        if (Config.STORE != Enums.Store.GoogleCheckout) {
            gameSettings.removePreference(restorePurchases);
        } else {
            restorePurchases.setOnPreferenceClickListener(settingsController.restorePurchasesListener);
        }


        PreferenceCategory debug;
        Preference reset = this.findPreference("resetPreference");
        Preference sendLogs = this.findPreference("sendLogs");
        clearLogs = this.findPreference("clearLogs");
        Preference testing = this.findPreference("testMode");
        testing.setOnPreferenceChangeListener(settingsController.testModeListener);
        Preference testPromo = this.findPreference("testPromo");
        testPromo.setOnPreferenceClickListener(settingsController.testPromoListener);

        Preference noAds = this.findPreference("noAdsPreference");
        // The remove-ads entry is hidden when ads are disabled.
        if (!AdController.adsEnabled()) {
            gameSettings.removePreference(noAds);
        }
        noAds.setOnPreferenceClickListener(settingsController.noAdsListener);

        // Outside test mode the whole debugOptions category is removed from the root screen, so
        // the debug listeners below are attached only in test mode.
        if (!Config.isTestMode()) {
            debug = (PreferenceCategory) this.findPreference("debugOptions");
            PreferenceScreen screen = (PreferenceScreen) this.findPreference("Screen");
            screen.removePreference(debug);
        } else {
            // The default value is taken from the stored testMode flag.
            testing.setDefaultValue(Preferences.getBoolean("testMode"));
            testing.setOnPreferenceChangeListener(settingsController.testModeListener);

            sendLogs.setOnPreferenceClickListener(settingsController.sendLogsListener);
            // The summary shows the size of logs.txt under the external Download directory;
            // File.length() returns 0 when the file is missing, giving "0 bytes".
            File f = new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt");
            clearLogs.setSummary(f.length() + " bytes");
            clearLogs.setOnPreferenceClickListener(settingsController.clearLogsListener);

            reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Clears all app storage, then resets preferences with false passed through.
                    Application.getStorage().clearAllData();
                    Preferences.resetPreferences(false);
                    return true;
                }
            });
        }

        currencyPreference = this.findPreference("currencyPreference");
        // Filled now from the local inventory and again after each user fetch.
        setCurrencyTextViewTextWithCurrencyQuantity();
        currencyPreference.setOnPreferenceClickListener(settingsController.bonusRollsListener);

        picture = (AvatarPreference) this.findPreference("picture");
        picture.setOnPreferenceClickListener(settingsController.pictureListener);
        Preference blockedUsers = this.findPreference("blockedUsers");
        blockedUsers.setOnPreferenceClickListener(settingsController.blockedUserListener);

        tosPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the terms page in whatever app handles ACTION_VIEW for that URI.
                SettingsFragment.this.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamestudio.example/tos")));
                return true;
            }
        });

        privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SettingsFragment.this.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gamestudio.example/privacy")));
                return true;
            }
        });
        // First pass uses locally stored state; the fetch then updates the screen through
        // userResponseHandler once the server replies.
        refreshPreferences();
        settingsController.fetchUserData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Gives the preference list a white background.
        view.setBackgroundResource(android.R.color.white);
        return view;
    }

    /**
     * Hide spinner before leaving activity. Important to keep the spinner from
     * getting permanently stuck in the "on" state
     */
    @Override
    public void onPause() {
        super.onPause();
        SpinnerHelper.hideSpinner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-derives enabled states and the asset size each time the screen returns, and redraws
        // the avatar.
        refreshPreferences();
        settingsController.cacheOrDisplayAvatar(picture.getAvatarImageView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (settingsController != null) {
            settingsController.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 10 carries the picked picture, whose URI path is used directly as a file path; any
        // exception, such as null data, shows a toast and is logged.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                try {

                    Uri selectedImage = data.getData();
                    File cropped = new File(selectedImage.getPath());

                    updateAvatar(cropped);
                } catch (Exception e) {
                    SafeToast.showShort(R.string.invalid_picture_choose_another);
                    Timber.e(e, "Error getting cropped user avatar");
                }
            }
        } else if (requestCode == 20) {
            // Code 20 refetches user data whatever the result code.
            settingsController.fetchUserData();
        } else if (onActivityResultListeners.containsKey(requestCode)) {
            onActivityResultListeners.get(requestCode).onActivityResult(resultCode, data);
        }
    }

    /**
     * Shows the picked file in the avatar view after 500 ms, skipped if the fragment is detached
     * by then, and uploads it at once; on success updateAvatarHandler refetches user data after a
     * further 500 ms.
     */
    private void updateAvatar(final File avatarFile) {
        try {
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        ImageView imageView = picture.getAvatarImageView();
                        Picasso picasso = Picasso.with(activity);
                        picasso.load(avatarFile).into(imageView);
                    }
                }
            };

            handler.postDelayed(r, 500);

            UserSetPictureRequest request = new UserSetPictureRequest(settingsController.getUserId(), avatarFile);
            SafeToast.showShort(R.string.uploading_picture);
            APIAsyncClient.run(request, updateAvatarHandler);
        } catch (Exception e) {
            Timber.e(e, "Something wrong happened updating the profile picture");
        }
    }

    @Override
    public void registerOnActivityResultListener(int requestCode, OnActivityResultListener onActivityResultListener) {
        // A later registration for the same code replaces the earlier listener.
        onActivityResultListeners.put(requestCode, onActivityResultListener);
    }

    /**
     * Recomputes the downloaded-size summary and account enabled states; called at setup, on
     * resume, after each user fetch and after assets are cleaned.
     */
    private void refreshPreferences() {
        settingsController.resetPreferences();
        long size = ContentDownloader.getDownloadedAssetsSize(Application.getContext());
        deleteDownloadedAssets.setSummary(Application.getContext()
                .getString(
                        R.string.settings_preference_delete_downloaded_assets_desc,
                        StringUtils.formatBytes(size)));

        if (settingsController.isGuestMode()) {
            // Disable any setting not supported by guest
            emailPref.setEnabled(false);
            picture.setEnabled(false);
            usernamePref.setEnabled(false);
            passwordPref.setEnabled(false);
        } else {
            // Signed-in users no longer need the Connect entry.
            PreferenceCategory accont = (PreferenceCategory) this.findPreference("accountsettings");
            accont.removePreference(connectPreference);
            emailPref.setEnabled(true);
            picture.setEnabled(true);
            usernamePref.setEnabled(true);
            passwordPref.setEnabled(true);

            // Disable email field if there is no email
            if (settingsController.getEmail() == null) {
                emailPref.setEnabled(false);
            }
        }
    }

    public void setCurrencyTextViewTextWithCurrencyQuantity() {
        CommodityKey currency = Config.CURRENCY.getCommodityKey();
        int quantity = InventoryManager.getQuantity(currency);
        String currencyName = Config.CURRENCY.getName(quantity);
        // Only an all-lowercase name is capitalized; names that already carry capitals are left as
        // they are.
        if (currencyName.equals(currencyName.toLowerCase())) {
            currencyName = StringUtils.capitalize(currencyName);
        }
        // The summary template's x_rolls slot is filled with the plural phrase chosen for the
        // current quantity.
        CharSequence desc = Res.phrase(R.string.settings_preference_currency_desc)
                .put("x_rolls", Res.pluralPhrase(R.plurals.x_bonus_roll, quantity).format())
                .format();

        if (currencyPreference != null) {
            currencyPreference.setTitle(currencyName);
            currencyPreference.setSummary(desc);
        }
    }

    /**
     * Delegates to setCurrencyTextViewTextWithCurrencyQuantity.
     */
    public void setCurrencyTextView() {
        setCurrencyTextViewTextWithCurrencyQuantity();
    }

    public void setViewForRemoveAds(boolean removeAdsSetting) {
        PreferenceCategory gameSettings = (PreferenceCategory) this.findPreference("gamesettings");

        Preference noAds = this.findPreference("noAdsPreference");
        // Only removes the entry; passing false does not add it back.
        if (removeAdsSetting) {
            gameSettings.removePreference(noAds);
        }
    }
}
