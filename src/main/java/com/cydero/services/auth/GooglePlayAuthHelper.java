/*
 * Drives sign-in to Google Play games services and Google+ through one GoogleApiClient. setup must
 * run first: it builds the client with the APIs chosen by the requestedClients bit mask and stores
 * the listener that the later paths call. onStart may connect silently. beginUserInitiatedSignIn
 * connects with userInitiated set, which lets onConnectionFailed open a resolution screen under
 * RC_RESOLVE. The activity must pass that screen's result to onActivityResult, which reconnects on
 * RESULT_OK.
 */
package com.cydero.services.auth;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.renvifen.core.Application;

/**
 * Signs in to Google Play games services (and Google+) through one GoogleApiClient. Success and
 * failure go to the GameHelperListener; a sign-in the user cancels posts
 * GooglePlusAuthenticationCancelledEvent.
 */
public class GooglePlayAuthHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * The client constants are bit flags: CLIENT_GAMES | CLIENT_PLUS = 3 requests both APIs.
     */
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;
    // Request code of the sign-in resolution; activities hand results with it to onActivityResult.
    public static final int RC_RESOLVE = 9001;

    public static final GooglePlusAuthenticationSuccessEvent GOOGLE_PLUS_AUTHENTICATION_SUCCESS_EVENT = new GooglePlusAuthenticationSuccessEvent();
    public static final GooglePlusAuthenticationFailureEvent GOOGLE_PLUS_AUTHENTICATION_FAILURE_EVENT = new GooglePlusAuthenticationFailureEvent();

    private final Activity activity;
    private final int requestedClients;
    private GoogleApiClient apiClient;
    private GameHelperListener listener;
    /**
     * Defaults to false, so onStart connects nothing until setConnectOnStart(true) is called.
     */
    private boolean connectOnStart;
    // Only a sign-in the user started may show the account chooser or consent screens.
    private boolean userInitiated;

    public GooglePlayAuthHelper(Activity activity, int requestedClients) {
        this.activity = activity;
        this.requestedClients = requestedClients;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
        // With a mask of 3, both 3 & 1 and 3 & 2 are non-zero, so both APIs and their scopes are
        // added. A mask of 0 builds a client with no API.
        if ((requestedClients & CLIENT_GAMES) != 0) {
            builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
        }
        if ((requestedClients & CLIENT_PLUS) != 0) {
            builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN);
        }
        apiClient = builder.build();
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void onStart(Activity activity) {
        // apiClient is null before setup, so an onStart call that comes earlier does nothing.
        if (connectOnStart && apiClient != null && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    public void onStop() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void beginUserInitiatedSignIn() {
        // setup must have run, because both listener and apiClient are dereferenced here. An
        // existing connection reports success at once without reconnecting.
        if (isSignedIn()) {
            listener.onSignInSucceeded();
        } else {
            userInitiated = true;
            apiClient.connect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        // RESULT_OK means the user resolved the problem, so the helper connects again.
        // userInitiated stays true, so another resolution may still be shown.
        if (resultCode == Activity.RESULT_OK) {
            apiClient.connect();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            userInitiated = false;
            Application.getEventBus().post(new GooglePlusAuthenticationCancelledEvent());
        } else {
            userInitiated = false;
            listener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        userInitiated = false;
        listener.onSignInSucceeded();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // After a suspension the helper simply asks the client to connect again.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failure on a silent connect, such as one from onStart, is reported without showing any
        // screen.
        if (userInitiated && result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, RC_RESOLVE);
                // Returning here leaves userInitiated set, because the outcome now arrives through
                // onActivityResult.
                return;
            } catch (IntentSender.SendIntentException e) {
                // The resolution is gone; fall through and report the failure.
            }
        }
        userInitiated = false;
        listener.onSignInFailed();
    }

    public interface GameHelperListener {
        public void onSignInFailed();

        public void onSignInSucceeded();
    }

    public static class GooglePlusAuthenticationSuccessEvent {
    }

    public static class GooglePlusAuthenticationFailureEvent {
    }

    public static class GooglePlusAuthenticationCancelledEvent {
    }
}
