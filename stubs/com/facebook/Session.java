// Stand-in for Facebook SDK 3's Session. Opening a session signs in, without network, a local identity
// the stand-in keeps in the app's preferences (a user id made once per install); its token is cached
// there too, so a later openActiveSessionFromCache reopens it. Permissions asked for are granted.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    private static Session activeSession;

    final Context context;
    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private AccessToken token;

    private Session(Context context, String applicationId) {
        this.context = context.getApplicationContext();
        this.applicationId = applicationId;
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("com.facebook.local", Context.MODE_PRIVATE);
    }

    /** The local identity's user id, made once. */
    static String userId(Context context) {
        SharedPreferences store = store(context);
        String id = store.getString("user_id", null);
        if (id == null) {
            id = String.valueOf(100000000000000L + (new Random().nextLong() & Long.MAX_VALUE) % 900000000000000L);
            store.edit().putString("user_id", id).apply();
        }
        return id;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Reopens and makes active the session whose token is cached; null when none is. */
    public static Session openActiveSessionFromCache(Context context) {
        SharedPreferences store = store(context);
        String token = store.getString("token", null);
        if (token == null) {
            return null;
        }
        Session session = new Session(context, store.getString("application_id", null));
        List<String> permissions = Arrays.asList(TextUtils.split(store.getString("permissions", ""), ","));
        session.open(AccessToken.createFromExistingAccessToken(token, null, null, null, permissions), null);
        setActiveSession(session);
        return session;
    }

    public static boolean isPublishPermission(String permission) {
        // Only the two prefixes count here. The SDK also counts a few named permissions, such as
        // ads_management, create_event and rsvp_event, as publish permissions.
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
    }

    public void open(AccessToken accessToken, StatusCallback callback) {
        if (isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to open an already opened session.");
        }
        grant(accessToken, SessionState.OPENED, callback);
    }

    public void openForRead(OpenRequest request) {
        if (isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to open an already opened session.");
        }
        String token = "localfb." + applicationId + "." + userId(context) + "." + Long.toHexString(new Random().nextLong());
        grant(AccessToken.createFromExistingAccessToken(token, null, null, null, request.permissions), SessionState.OPENED, request.callback);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    /**
     * Read and publish requests share this path and add any permission unchecked. The SDK rejects
     * a publish permission that is asked for as a read permission, with a FacebookException.
     */
    private void requestNewPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        List<String> permissions = new ArrayList<>(token.getPermissions());
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        grant(AccessToken.createFromExistingAccessToken(token.getToken(), null, null, null, permissions),
                SessionState.OPENED_TOKEN_UPDATED, request.callback);
    }

    private void grant(AccessToken accessToken, SessionState newState, StatusCallback callback) {
        token = accessToken;
        state = newState;
        store(context).edit().putString("token", accessToken.getToken()).putString("application_id", applicationId)
                .putString("permissions", TextUtils.join(",", accessToken.getPermissions())).apply();
        // The callback runs before openForRead or a permissions request returns, and always with
        // no exception. The SDK calls it later, once its login activity has finished.
        if (callback != null) {
            callback.call(this, state, null);
        }
    }

    /** No login screen is ever started, so no result is this session's. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        token = null;
        // No callback hears of the close, since this session keeps no callbacks after a call. The
        // SDK tells the session's callbacks of the CLOSED state.
        state = SessionState.CLOSED;
        store(context).edit().remove("token").remove("permissions").apply();
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return token == null ? null : token.getToken();
    }

    public List<String> getPermissions() {
        return token == null ? Collections.<String>emptyList() : token.getPermissions();
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(context, applicationId);
        }
    }

    public static final class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions = Collections.emptyList();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;
        private StatusCallback callback;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * The audience and the request code are ignored here. The SDK uses them for its login
         * request.
         */
        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }

        public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            return this;
        }
    }
}
