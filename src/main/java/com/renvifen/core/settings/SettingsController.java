/*
 * Drives a settings screen hosted by either an activity or a fragment by supplying preference
 * listeners that edit the account, open other screens, start purchases, toggle test mode and
 * manage a log file. Username, email and password edits are validated locally, sent to the server
 * through UserController, and refused by the preference framework so that only server-confirmed
 * values appear, reloaded through fetchUserData. Construction initializes the purchasing manager
 * and registers on the application event bus, so destroy must be called to release both. The host
 * must set the user response handler and the clear-log handler before the matching actions run.
 */
package com.renvifen.core.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydero.io.StringUtils;
import com.cydero.services.auth.Authentication;
import com.cydero.services.auth.FacebookHelper;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.login.ConnectContext;
import com.renvifen.core.login.GoogleAuthActivity;
import com.renvifen.core.login.validators.UserValidator;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.settings.api.UserGetRequest;
import com.renvifen.core.settings.facebook.FacebookAlbumsActivity;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.UserGetResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;
import com.renvifen.yahtzee.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Bound to an activity that also reports activity results, so the purchasing manager can receive
 * billing results through whichever observable the constructor is given.
 */
public class SettingsController<T extends Activity & OnActivityResultObservable> //NOPMD
{

    private static final String TAG = SettingsController.class.getCanonicalName();
    /**
     * Host activity used for dialogs, spinners and starting other screens; set for both hosting
     * modes.
     */
    private T mActivity;
    /**
     * Null unless built from a fragment; onEventAsync checks it first to choose where to refresh
     * the currency and remove-ads views.
     */
    private SettingsFragment mFragment;
    private GenericPurchasingManager genericPurchasingManager;
    /**
     * Snapshot from Preferences.getInstance(); resetPreferences replaces it, and getUserId,
     * isGuestMode and the avatar lookup all read through it.
     */
    private Preferences preferences;
    /**
     * Passed to clearLogFilePressed by clearLogsListener, which calls it without a null check, so
     * it must be set before that preference is clicked.
     */
    SuccessFailureHandler clearLogFileSuccessFailureHandler;
    /**
     * Receives the user fetch started by fetchUserData; it stays null until setUserResponseHandler
     * is called.
     */
    TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler;

    Preference.OnPreferenceChangeListener usernameListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object username)
        {
            // If no name is stored, getName returns its fixed default, so the comparison runs
            // against that default.
            String oldUsername = getName();
            String newUsername = (String) username;
            // A null stored name counts as changed, and entering the stored name again sends no
            // request.
            if (oldUsername == null || !oldUsername.equals(newUsername))
            {
                if (!UserValidator.isValidUsername(newUsername))
                {
                    alert(mActivity.getString(R.string.error_invalid_username));
                }
                else
                {
                    UserUpdateRequest request = new UserUpdateRequest(getUserId());
                    request.setName(newUsername);
                    // The outcome arrives in usernameEmailHandler, which hides the spinner and
                    // refetches the user on success.
                    UserController.updateUser(request, usernameEmailHandler);
                    SpinnerHelper.showSpinner(mActivity);
                }
            }
            // Returning false keeps the framework from saving the typed value; the stored name
            // only changes once refreshed data comes back.
            return false;  // we'll update the UI when the server returns data
        }
    };

    Preference.OnPreferenceChangeListener emailListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object email)
        {
            String oldEmail = getEmail();
            // Treating a missing email as an empty string means clearing an empty field is not a
            // change; for example, with nothing stored, entering "" sends nothing.
            if (oldEmail == null)
            {
                oldEmail = "";
            }
            String newEmail = (String) email;
            if (!oldEmail.equals(newEmail))
            {
                if (!UserValidator.isValidEmail(newEmail))
                {
                    alert(mActivity.getString(R.string.error_invalid_email));
                }
                else
                {
                    UserUpdateRequest request = new UserUpdateRequest(getUserId());
                    request.setEmail(newEmail);
                    // Here the spinner is shown before the request starts; both edits share
                    // usernameEmailHandler for the response.
                    SpinnerHelper.showSpinner(mActivity);
                    UserController.updateUser(request, usernameEmailHandler);
                }
            }
            return false;  // we'll update the UI when the server returns data
        }
    };

    Preference.OnPreferenceChangeListener passwordListener = new Preference.OnPreferenceChangeListener()
    {
        public boolean onPreferenceChange(Preference preference, Object password)
        {
            final String newPassword = (String) password;
            if (!UserValidator.isValidPassword(newPassword))
            {
                alert(mActivity.getString(R.string.error_invalid_password));
            }
            else
            {
                // A fresh masked field is built for each confirmation, and the first entry is kept
                // in the final newPassword for the comparison in the OK handler.
                final EditText passwordRepeat = new EditText(mActivity);
                passwordRepeat.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                passwordRepeat.setTransformationMethod(PasswordTransformationMethod.getInstance());

                AlertDialog.Builder builder = new AlertDialogBuilder(mActivity)
                        .setMessage(mActivity.getString(R.string.flow_login_prompt_reenter_password))
                        .setView(passwordRepeat)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                String newPassword2 = passwordRepeat.getText().toString();
                                // Only an exact match is sent; a mismatch shows an alert and the
                                // user has to edit the preference again.
                                if (newPassword.equals(newPassword2))
                                {
                                    changePassword(newPassword);
                                }
                                else
                                {
                                    alert(mActivity.getString(R.string.password_mismatch));
                                }
                                // Both buttons hide the keyboard opened for the confirmation
                                // field, using that field's window token.
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(passwordRepeat.getWindowToken(), 0);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(passwordRepeat.getWindowToken(), 0);
                            }
                        });
                builder.show();
            }
            // The password is never written to shared preferences; only the server request carries
            // it.
            return false; // don't persist changes
        }
    };

    Preference.OnPreferenceChangeListener gameplaySoundsListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value)
        {
            // Accepting the change lets the framework store the value under the key that
            // areGameplaySoundsEnabled reads.
            return true;
        }
    };

    Preference.OnPreferenceChangeListener notificationSoundsListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value)
        {
            return true;
        }
    };

    Preference.OnPreferenceChangeListener opponentDiceListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value)
        {
            // The flag is also copied into Preferences, and returning true lets the framework
            // store it under its own key.
            setOpponentCustomDiceEnabled((Boolean) value);
            return true;
        }
    };

    Preference.OnPreferenceChangeListener testModeListener = new Preference.OnPreferenceChangeListener()
    {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value)
        {
            // The new value comes from flipping the stored flag, not from the value argument;
            // setTestingMode then clears data and kills the process.
            setTestingMode(!isTestingMode());
            return true;
        }
    };

    Preference.OnPreferenceClickListener sendLogsListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            sendLogFilePressed();
            return true;
        }
    };

    Preference.OnPreferenceClickListener clearLogsListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            clearLogFilePressed(clearLogFileSuccessFailureHandler);
            return true;
        }
    };

    Preference.OnPreferenceClickListener restorePurchasesListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            restorePurchasesPressed();
            return true;
        }
    };

    Preference.OnPreferenceClickListener noAdsListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            removeAdsPressed();
            // Returning false for the click listeners below leaves the click also unhandled for
            // the framework, while true marks it handled.
            return false;
        }
    };

    Preference.OnPreferenceClickListener googlePlusListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            // A null address means no Google account is available, so only a toast is shown;
            // otherwise GoogleAuthActivity runs and its success comes back through onEvent.
            String email = IdentityController.getInstance().getGoogleEmailAddress();
            if (email == null)
            {
                SafeToast.show(Application.getInstance().getString(R.string.settings_prompt_google_plus_add_account), Toast.LENGTH_SHORT);
            }
            else
            {
                Intent i = new Intent(mActivity, GoogleAuthActivity.class);
                i.putExtra("email", email);
                mActivity.startActivity(i);
            }
            return false;
        }
    };

    Preference.OnPreferenceClickListener bonusRollsListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            Intents.Builder storeIntent = new Intents.Builder("store.VIEW");
            mActivity.startActivity(storeIntent.toIntent());
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return false;
        }
    };

    Preference.OnPreferenceClickListener blockedUserListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            Intents.Builder blockedUsersIntent = new Intents.Builder("blockedUsers.VIEW");
            mActivity.startActivity(blockedUsersIntent.toIntent());
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return true;
        }
    };

    Preference.OnPreferenceClickListener testPromoListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            Intents.Builder testPromoIntent = new Intents.Builder("testPromo.VIEW");
            mActivity.startActivity(testPromoIntent.toIntent());
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return true;
        }
    };

    Preference.OnPreferenceClickListener pictureListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            FacebookHelper facebookHelper = FacebookHelper.getInstance();
            // Photos are fetched right away when already authenticated; otherwise they are fetched
            // only after a successful connect, and cancelling does nothing.
            if (facebookHelper.isAuthenticated())
            {
                fetchUserPhotos();
            }
            else
            {
                FacebookConnectHelper.connect(mActivity, new FacebookConnectHelper.OnConnectListener() {
                    @Override
                    public void onConnect() {
                        fetchUserPhotos();
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                }, ConnectContext.UNKNOWN);
            }
            return false;
        }
    };

    Preference.OnPreferenceClickListener bridgeHarnessListener = new Preference.OnPreferenceClickListener()
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
                return true;
        }
    };

    /**
     * Shared by the username and email edits; on success it fetches user data again so the screen
     * shows what the server accepted.
     */
    UserController.UpdateListener usernameEmailHandler = new UserController.UpdateListener()
    {

        @Override
        public void onSuccess()
        {
            SpinnerHelper.hideSpinner();
            fetchUserData(); // confirm new values from server
        }

        @Override
        public void onError(int status, String message)
        {
            SpinnerHelper.hideSpinner();
            showError(message);
        }
    };

    /**
     * Password changes only hide the spinner on success, since there is no displayed value to
     * refresh.
     */
    private UserController.UpdateListener passwordHandler = new UserController.UpdateListener()
    {
        @Override
        public void onSuccess()
        {
            SpinnerHelper.hideSpinner();
        }

        @Override
        public void onError(int status, String message)
        {
            SpinnerHelper.hideSpinner();
            showError(message);
        }
    };

    /**
     * Reports whether clearing the log file worked.
     */
    public interface SuccessFailureHandler
    {
        public void onSuccessOrFailure(boolean success);
    }

    /**
     * An activity host is both the screen and the observable that forwards activity results to
     * purchasing.
     */
    public SettingsController(T activity)
    {
        this(activity, activity);
    }

    /**
     * The fragment is the activity-result observable here, and its activity is cast unchecked to
     * T.
     */
    public SettingsController(SettingsFragment fragment)
    {
        this((T) fragment.getActivity(), fragment);
        // Assigned only after the shared constructor has already registered for events, so
        // mFragment is still null while that constructor runs.
        mFragment = fragment;
    }

    /**
     * Registering on the event bus here means every instance must later call destroy to be
     * unregistered.
     */
    private SettingsController(T activity, OnActivityResultObservable observable){
        mActivity = activity;
        this.genericPurchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        genericPurchasingManager.initialize(mActivity, observable, new DefaultPurchasingListener());
        this.preferences = Preferences.getInstance();
        registerForEvents();
    }

    public void setUserResponseHandler(TypedAsyncHttpResponseHandler<UserGetResponse> responseHandler)
    {
        this.userResponseHandler = responseHandler;
    }

    public void setClearLogFileSuccessFailureHandler(SuccessFailureHandler successFailureHandler)
    {
        clearLogFileSuccessFailureHandler = successFailureHandler;
    }

    /**
     * Tears down purchasing and stops event delivery; call it when the host screen goes away.
     */
    public void destroy(){
        if(genericPurchasingManager != null)
        {
            genericPurchasingManager.destroy();
        }
        unregisterForEvents();
    }

    public void resetPreferences()
    {
        // Reloads the preference snapshot with the true flag passed to getInstance, so later reads
        // such as getUserId see current stored values.
        preferences = Preferences.getInstance(true);
    }

    public boolean isGuestMode()
    {
        return preferences.isGuestMode();
    }

    /**
     * Does nothing when no medium avatar URL is stored or no view is given.
     */
    public void cacheOrDisplayAvatar(ImageView avatar)
    {
        if(preferences.getMediumUrl() != null && avatar != null)
        {
            Avatars.setAvatar(avatar, preferences.getMediumUrl(),
                    preferences.getUserId());
        }
    }

    public long getUserId()
    {
        return preferences.getUserId();
    }

    /**
     * Read straight from default shared preferences rather than the cached snapshot; a fixed
     * string is returned when the key is unset.
     */
    public String getName()
    {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext())
                .getString("Name", "7of9");
    }

    public String getEmail()
    {
        // Returns null when no email is stored, a case emailListener handles.
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext())
                .getString("Email", null);
    }

    /**
     * Defaults to enabled when the key is unset, for example before the user first changes the
     * setting.
     */
    public static boolean areGameplaySoundsEnabled()
    {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext())
                .getBoolean("soundsPref", true);
    }

    public static boolean areNotificationSoundsEnabled()
    {
        return PreferenceManager.getDefaultSharedPreferences(Application.getContext())
                .getBoolean("notificationSoundsPref", true);
    }

    public void setOpponentCustomDiceEnabled(boolean skinsEnabled) {
        Preferences.getInstance().setOpponentCustomDiceEnabled(skinsEnabled);
    }

    public boolean isTestingMode()
    {
        return Preferences.getInstance().isTestMode();
    }

    /**
     * Order matters: preferences and storage are cleared first, then the new flag is written with
     * the true argument to Preferences.set, and finally the process is killed so the app restarts
     * in the chosen mode.
     */
    public void setTestingMode(boolean isTestingMode) {
        Preferences.resetPreferences(false, false);
        Application.getStorage().clearAllData();
        Preferences.set("testMode", isTestingMode, true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean areAdsRemoved()
    {
        // Ads count as removed for any paid bundle, or for a free bundle holding at least one
        // NoAds item; a free bundle with quantity 0 gives false.
        return !Config.BUNDLE.isFree() || InventoryManager.getQuantity(CommodityKey.NoAds) > 0;
    }

    public void removeAdsPressed()
    {
        AdController.removeAds(mActivity, genericPurchasingManager);
    }

    public void restorePurchasesPressed()
    {
        // The purchase context is set before the restore so the purchasing manager can tag the
        // results as a restore.
        genericPurchasingManager.setContext(Enums.IapContext.RESTORE_PURCHASE);
        genericPurchasingManager.restorePurchases();
    }

    public void sendLogFilePressed()
    {
        // The log file is the Download/logs.txt path under external storage, the same path
        // clearLogFilePressed truncates.
        File logsDirctory = Environment.getExternalStorageDirectory();
        String filePath = "/Download/logs.txt";

        final File logFile = new File(logsDirctory, filePath);
        Uri uri = Uri.fromFile(logFile);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, Config.GAME + " logs");

        // The message body is the version code and the game name joined on two lines.
        String[] messages = {Config.VERSION_CODE, Config.GAME.name()};
        String join = StringUtils.join(messages, "\n");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, join);
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        // A chooser is shown so the user picks the app that sends the log attachment.
        mActivity.startActivity(Intent.createChooser(intent, Application.getContext().getString(R.string.send_logs_by_email)));
    }

    public void clearLogFilePressed(SuccessFailureHandler successFailureHandler)
    {
        final File logsDirctory = Environment.getExternalStorageDirectory();
        String filePath = "/Download/logs.txt";

        RandomAccessFile raf = null;
        final File logFile = new File(logsDirctory, filePath);
        try
        {
            // Opening in "rw" mode creates the file if it is missing, and setLength(0) then
            // empties it.
            raf = new RandomAccessFile(logFile, "rw");
            raf.setLength(0);
            // Success is reported only after the truncation completes; an IOException from opening
            // or truncating is logged and reported as false.
            successFailureHandler.onSuccessOrFailure(true);
        }
        catch (IOException e)
        {
            Log.e(TAG, "logs not cleared", e);
            successFailureHandler.onSuccessOrFailure(false);
        }
        finally
        {
            try
            {
                // raf stays null when opening failed, so there is nothing to close then; a failure
                // to close is logged and reported as false.
                if (raf != null)
                {
                    raf.close();
                }
            }
            catch (IOException ex)
            {
                Log.e(TAG, "logs not cleared", ex);
                successFailureHandler.onSuccessOrFailure(false);
            }
        }
    }

    private void registerForEvents()
    {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents()
    {
        Application.getEventBus().unregister(this);
    }

    public void fetchUserPhotos()
    {
        FacebookHelper facebookHelper = FacebookHelper.getInstance();
        if(facebookHelper.hasPermission("user_photos"))
        {
            // The argument 10 is passed through to FacebookAlbumsActivity.start unchanged.
            FacebookAlbumsActivity.start(mActivity, 10);
        }
        else
        {
            // Without the user_photos permission, the album screen opens only after the permission
            // upgrade succeeds; an upgrade error shows a toast.
            facebookHelper.upgradePermissionsForPhotos(mActivity, new FacebookHelper.PermissionUpgradeListener() {
                @Override
                public void onPermissionsUpgraded() {
                    FacebookAlbumsActivity.start(mActivity, 10);
                }

                @Override
                public void onPermissionUpgradeError() {
                    SafeToast.showShort(R.string.could_not_get_photos_permissions);
                }
            });
        }
    }

    void fetchUserData()
    {
        // The spinner is shown here but not hidden by this method; hiding it is up to
        // userResponseHandler.
        SpinnerHelper.showSpinner(mActivity);
        // Preferences are reloaded before reading the user id so that the request uses the current
        // stored id.
        resetPreferences();

        UserGetRequest request = new UserGetRequest(getUserId());
        APIAsyncClient.run(request.toAPIRequest(), userResponseHandler);
    }

    private void alert(String message)
    {
        // Single-button, cancelable dialog used for every validation error on this screen.
        AlertDialog.Builder builder = new AlertDialogBuilder(mActivity);
        builder.setMessage(message).setCancelable(true).setPositiveButton(
                R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void changePassword(String password)
    {
        UserUpdateRequest request = new UserUpdateRequest(getUserId());
        request.setPassword(password);
        SpinnerHelper.showSpinner(mActivity);
        // The outcome goes to passwordHandler, which hides the spinner and shows any server error
        // message.
        UserController.updateUser(request, passwordHandler);
    }

    private void showError(String message)
    {
        SafeToast.show(message, Toast.LENGTH_SHORT);
    }

    /**
     * Called by the event bus for inventory changes after registerForEvents; it refreshes the
     * currency display and remove-ads state in the fragment if there is one, otherwise in a
     * SettingsActivity host.
     */
    public void onEventAsync(InventoryEvent inventoryEvent)
    {
        if (mFragment != null)
        {
            mFragment.setCurrencyTextView();
            mFragment.setViewForRemoveAds(areAdsRemoved());
        }
        else if (mActivity != null && mActivity instanceof SettingsActivity)
        {
            ((SettingsActivity) mActivity).setCurrencyTextView();
            ((SettingsActivity) mActivity).setViewForRemoveAds(areAdsRemoved());
        }
    }

    /**
     * Called through the event bus when GoogleAuthActivity reports success; it saves the token and
     * email as Google credentials and then sends the token to the server.
     */
    public void onEvent(GoogleAuthActivity.GoogleAuthSuccessEvent event)
    {
        Authentication.Credentials credentials = new Authentication.Credentials();
        credentials.setProvider(Authentication.Provider.Google);
        credentials.setToken(event.getGoogleAccessToken());
        credentials.setEmail(event.getEmail());
        // The Google credentials are stored locally before the server update. A failed update is
        // shown to the user, and the local credentials stay in place either way.
        Preferences.set(credentials);

        UserUpdateRequest updateRequest =
                new UserUpdateRequest(Preferences.getInstance().getUserId());
        updateRequest.setGoogleAccessToken(event.getGoogleAccessToken());
        // Success and failure only show a toast; no spinner is used for this update.
        UserController.updateUser(updateRequest, new UserController.UpdateListener()
        {
            @Override
            public void onSuccess()
            {
                SafeToast.show("Connected to Google!", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(int status, String message)
            {
                showError(message);
            }
        });
    }

}
