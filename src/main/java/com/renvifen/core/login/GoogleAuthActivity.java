/*
 * Obtains a Google OAuth access token for the email passed in the launching intent and reports the
 * result on the application event bus as a GoogleAuthSuccessEvent or GoogleAuthFailureEvent,
 * finishing itself afterwards. onCreate registers for bus events and starts a background token
 * fetch. A recoverable auth error launches the recovery screen and, on RESULT_OK, fetches again.
 * Once a token arrives, unless TOKEN_ONLY is set or Play Games services are disabled in settings,
 * a Play Games sign-in starts through a lazily built GooglePlayAuthHelper, whose outcome comes
 * back as bus events handled by the onEvent methods.
 */
package com.renvifen.core.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.cydero.services.auth.GooglePlayAuthHelper;
import com.renvifen.core.Application;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.yahtzee.R;

import java.io.IOException;

import timber.log.Timber;

public class GoogleAuthActivity extends Activity
{
    private static final String TAG = GoogleAuthActivity.class.getCanonicalName();

    /**
     * Intent extra with the account email; it is passed to the token request and echoed in every
     * result event.
     */
    public static final String EMAIL_KEY = "email";
    /**
     * Boolean intent extra; when true, the activity reports the token right away and skips the
     * Play Games sign-in.
     */
    public static final String TOKEN_ONLY = TAG + ".token_only";

    private static final String OAUTH_SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
    /**
     * Request code of the recovery screen started for a UserRecoverableAuthException;
     * onActivityResult routes its result to handleAuthorizeResult.
     */
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;

    /**
     * Failure codes carried by GoogleAuthFailureEvent; a failure event built without a code keeps
     * the int default of 0.
     */
    public  static final int AUTH_ERROR_PLAY_SERVICES_OUTDATED = 2001;
    public  static final int AUTH_ERROR_UNKNOWN = 2002;

    // Member Variables
    private String mEmail;
    /**
     * Set only in onPostExecute when a token arrives, so the onEvent handlers report the token
     * fetched earlier.
     */
    private String mGoogleAccessToken;
    private boolean tokenOnly;
    private GooglePlayAuthHelper sharedGooglePlayAuthHelper;


    /**
     * Builds the helper on first use with the games and plus clients and maps its sign-in
     * callbacks to bus events that this activity's onEvent methods receive; later calls reuse the
     * same instance.
     */
    public GooglePlayAuthHelper getSharedGooglePlayAuthHelper() {
        if (sharedGooglePlayAuthHelper == null) {
            sharedGooglePlayAuthHelper = new GooglePlayAuthHelper(this, GooglePlayAuthHelper.CLIENT_GAMES | GooglePlayAuthHelper.CLIENT_PLUS);
            sharedGooglePlayAuthHelper.setup(new GooglePlayAuthHelper.GameHelperListener() {

                @Override
                public void onSignInFailed() {
                    Application.getEventBus().post(GooglePlayAuthHelper.GOOGLE_PLUS_AUTHENTICATION_FAILURE_EVENT);
                }

                @Override
                public void onSignInSucceeded() {
                    Application.getEventBus().post(GooglePlayAuthHelper.GOOGLE_PLUS_AUTHENTICATION_SUCCESS_EVENT);
                }
            });
        }
        return sharedGooglePlayAuthHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mEmail = getIntent().getStringExtra(EMAIL_KEY);
        tokenOnly = getIntent().getBooleanExtra(TOKEN_ONLY, false);

        // Registered before the token task starts so that events posted by the Play Games sign-in
        // reach the onEvent methods below.
        Application.getEventBus().register(this);

        AsyncTask<Void, Void, String> getTokenTask = createGetTokenTask();
        getTokenTask.execute();
    }

    public void onEvent(GooglePlayAuthHelper.GooglePlusAuthenticationSuccessEvent e) {
        // Only a successful Play Games sign-in records this signed-in flag in Preferences.
        Preferences.set("googlePlayGamesSignedIn", true, true);
        Application.getEventBus().post(new GoogleAuthSuccessEvent(mGoogleAccessToken, mEmail));
        finish();
    }
    public void onEvent(GooglePlayAuthHelper.GooglePlusAuthenticationFailureEvent e) {
        // A Play Games sign-in failure or cancel still posts GoogleAuthSuccessEvent, because the
        // OAuth token was already obtained; only the flag set above is skipped.
        Application.getEventBus().post(new GoogleAuthSuccessEvent(mGoogleAccessToken, mEmail));
        finish();
    }
    public void onEvent(GooglePlayAuthHelper.GooglePlusAuthenticationCancelledEvent e) {
        Application.getEventBus().post(new GoogleAuthSuccessEvent(mGoogleAccessToken, mEmail));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // With Play Games enabled, results of the helper's resolution request go to the helper;
        // otherwise only the auth-recovery code is handled here, and everything else falls to the
        // default handler.
        if(Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) && requestCode == GooglePlayAuthHelper.RC_RESOLVE){
            getSharedGooglePlayAuthHelper().onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR) {
            handleAuthorizeResult(resultCode, data);
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleAuthorizeResult(int resultCode, Intent data)
    {
        // A cancelled or data-less recovery result posts a failure without a code. RESULT_OK
        // retries the token fetch, and any other result code does nothing, leaving the activity
        // open.
        if (data == null || resultCode == RESULT_CANCELED)
        {
            Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail));
            finish();
        }
        else if (resultCode == RESULT_OK)
        {
            createGetTokenTask().execute();
        }
    }

    private AsyncTask<Void, Void, String> createGetTokenTask()
    {
        return new AsyncTask<Void, Void, String>()
        {
            // Set by every catch branch so that onPostExecute, seeing a null token, does not post
            // a second failure; the recoverable branch sets it without posting because the
            // recovery result continues the flow.
            private boolean mReported;

            @Override
            protected String doInBackground(Void... params)
            {
                String token = null;

                try
                {
                    // Blocking call, which is why it runs in doInBackground; on any caught
                    // exception the token stays null.
                    token = GoogleAuthUtil.getToken(
                            GoogleAuthActivity.this,
                            mEmail,
                            OAUTH_SCOPE);
                }
                catch (IOException transientEx)
                {
                    // network or server error, the call is expected to succeed if you try again later.
                    // Don't attempt to call again immediately - the request is likely to
                    // fail, you'll hit quotas or back-off.
                    mReported = true;

                    Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail, AUTH_ERROR_UNKNOWN));
                    finish();

                }
                catch (GooglePlayServicesAvailabilityException playEx) //old google play services!
                {
                    mReported = true;
                    Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail, AUTH_ERROR_PLAY_SERVICES_OUTDATED));
                    finish();
                }
                catch (UserRecoverableAuthException userAuthEx)
                {
                    mReported = true;
                    // Start the user recoverable action using the intent returned by
                    // getIntent()
                    startActivityForResult(
                            userAuthEx.getIntent(),
                            REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                }
                catch (GoogleAuthException fatalException)
                {
                    // Some other type of unrecoverable exception has occurred.
                    mReported = true;
                    Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail, AUTH_ERROR_UNKNOWN));
                    finish();
                } catch (IllegalArgumentException e)
                {
                    // GMS can throw this while loading
                    Timber.e(e, "Failure loading GMS");
                    mReported = true;
                    Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail, AUTH_ERROR_UNKNOWN));
                    finish();
                }

                return token;
            }

            @Override
            protected void onPostExecute(String googleAccessToken)
            {
                super.onPostExecute(googleAccessToken);

                if (googleAccessToken != null)
                {
                    mGoogleAccessToken = googleAccessToken;

                    // Example: with tokenOnly false and Play Games enabled, this branch is skipped
                    // and the sign-in begins, so the result is posted later from an onEvent method
                    // instead of here.
                    if (tokenOnly || !Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) {
                        Application.getEventBus().post(new GoogleAuthSuccessEvent(googleAccessToken, mEmail));
                        finish();
                    } else if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)) {
                        getSharedGooglePlayAuthHelper().beginUserInitiatedSignIn(); // result comes back through onEvent
                    }

                }
                else if (!mReported)
                {
                    // Reached only when getToken returned null without throwing.
                    Application.getEventBus().post(new GoogleAuthFailureEvent(mEmail, AUTH_ERROR_UNKNOWN));
                    finish();
                }
            }
        };
    }

    @Override
    protected void onDestroy(){
        // Matches the register call in onCreate so the bus stops delivering events to a destroyed
        // activity.
        Application.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Posted when a token is available; after a Play Games outcome it carries the token stored in
     * mGoogleAccessToken.
     */
    public static class GoogleAuthSuccessEvent
    {
        private final String mToken;
        private final String mEmail;

        public GoogleAuthSuccessEvent(String token, String email)
        {
            mToken = token;
            mEmail = email;
        }

        public String getGoogleAccessToken()
        {
            return mToken;
        }

        public String getEmail()
        {
            return mEmail;
        }
    }

    /**
     * Posted on every failure path; the failure code is set only through the two-argument
     * constructor.
     */
    public static class GoogleAuthFailureEvent
    {
        private final String mEmail;
        private int mFailureCode;

        public GoogleAuthFailureEvent(String email)
        {
            mEmail = email;
        }

        public GoogleAuthFailureEvent(String email, int failureCode)
        {
            mEmail = email;
            mFailureCode = failureCode;
        }

        public String getEmail()
        {
            return mEmail;
        }
    }
}
