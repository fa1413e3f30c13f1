// Stand-in for Google Play services' GoogleApiClient: connecting signs in the device's first Google
// account (or a local one when the device has none) and reports connected on the main thread; no network.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Connecting posts one main-thread step that names the first Google account, or a fixed local one,
 * and calls onConnected; unlike Play services, it never reports a suspension or a failure.
 */
public class GoogleApiClient {
    private static final String LOCAL_ACCOUNT = "player@localhost";
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private String accountName;
    private boolean connecting;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
    }

    public void connect() {
        if (accountName != null || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                accountName = accounts.length > 0 ? accounts[0].name : LOCAL_ACCOUNT;
                callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        accountName = null;
    }

    public boolean isConnected() {
        return accountName != null;
    }

    /** Stand-in only: the signed-in account; throws while not connected, as the services do. */
    public String accountName() {
        if (accountName == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return accountName;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;

        /**
         * Unlike Play services, this stub drops the failure listener and never calls it.
         */
        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context.getApplicationContext();
            this.callbacks = callbacks;
        }

        /**
         * This stub ignores the API, unlike Play services.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
