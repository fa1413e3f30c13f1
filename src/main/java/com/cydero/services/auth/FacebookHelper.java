/*
 * Wraps the Facebook SDK session as a process-wide singleton behind the Authentication interface.
 * setContext must run before the first getInstance, whose constructor restores a session from the
 * SDK cache or from a token held by the caching strategy, then makes it the active session. login
 * opens a new read session through an activity that forwards its activity results. It then fetches
 * the user's profile, persists the token and id, and reports success, failure or cancellation.
 * Permission upgrades work on the SDK's active session and report through
 * PermissionUpgradeListener, while the caching strategy and login behaviour are static settings
 * shared by all calls.
 */
package com.cydero.services.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

@SuppressWarnings({"ClassWithoutLogger"})
public class FacebookHelper implements Authentication {
    public static final String PHOTOS_PERMISSION = "user_photos";
    public static final String FRIENDS_PERMISSION = "user_friends";
    // Request code for permission dialogs; the activity-result listener registered in
    // upgradePermissions is keyed on it, so the two must match.
    private static final int PERMISSIONS_REQUEST_CODE = 100;
    // Requested on every login, and attached when verifySession reopens a session from a persisted
    // token.
    public static final List<String> DEFAULT_PERMISSIONS = Arrays.asList("public_profile", "email", "user_birthday", "user_friends");
    // Singleton created lazily by getInstance and never reset here, so a later setContext call
    // does not rebuild its session.
    private static FacebookHelper instance = null;
    // Application context stored by setContext; buildSession throws if it is still null.
    private static Context sContext;
    // The default keeps the token and user id only in static memory. Set another strategy through
    // setFacebookAuthCachingStrategy before the first getInstance so that verifySession in the
    // constructor reads from it.
    private static FacebookAuthCachingStrategy sCachingStrategy = new StaticFacebookAuthCachingStrategy();
    // Applied to both login requests and permission-upgrade requests.
    private static SessionLoginBehavior sSessionLoginBehaviour = SessionLoginBehavior.SSO_WITH_FALLBACK;
    // One Credentials object is reused and mutated by getCredentials and fetchUserData, so a
    // caller holding it sees later updates.
    private final Credentials credentials;
    // No-op callback, used only when verifySession reopens a session from a persisted token.
    Session.StatusCallback callback;
    private Session session;

    // Order matters: buildSession needs sContext, and verifySession needs the built session before
    // it can open it with a persisted token.
    private FacebookHelper() {
        this.callback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
            }
        };

        this.credentials = new Credentials();
        session = buildSession();
        verifySession();
        this.credentials.setProvider(Provider.Facebook);
    }

    public static void setFacebookAuthCachingStrategy(FacebookAuthCachingStrategy cachingStrategy) {
        sCachingStrategy = cachingStrategy;
    }

    // Prefers a session the SDK can reopen from its cache. If that throws, returns null or gives
    // an unopened session, it builds a fresh unopened session for the application id in the
    // manifest meta-data. It throws a RuntimeException when that id is missing or empty or the
    // package cannot be found.
    private Session buildSession() {
        Session session;
        ApplicationInfo ai;

        if(sContext == null){
            throw new IllegalStateException("You must call setContext before getting a new instance of FacebookHelper");
        }
        session = null;
        try {
            session = Session.openActiveSessionFromCache(sContext);
        } catch (Exception ignored) {
        }

        if (session == null || !session.isOpened()) {
            Session.Builder builder = new Session.Builder(sContext);
            try {
                ai = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
                String facebookId = ai.metaData.getString("com.facebook.sdk.ApplicationId");
                if(facebookId == null || facebookId.isEmpty()) throw new RuntimeException("Facebook ID must be set in the manifest");
                builder.setApplicationId(facebookId);
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
            session = builder.build();
        }
        return session;
    }

    // Creates the singleton lazily on the first call; that call throws IllegalStateException from
    // buildSession if setContext has not run.
    public static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }

        return instance;
    }

    // Keeps the application context rather than the given one, so the static field does not hold
    // on to an activity.
    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    // If the session is not open and the caching strategy holds a non-empty token, opens it from
    // that token with DEFAULT_PERMISSIONS; a null or empty token leaves it unopened. Either way,
    // the session then becomes the SDK's active session.
    private void verifySession() {
        if (session == null) {
            session = buildSession();
        }
        if (!session.isOpened()) {
            String token = sCachingStrategy.getPersistedAccessToken();
            if (token != null && token.length() > 0) {
                try {
                    session.open(AccessToken.createFromExistingAccessToken(token, null, null, null, DEFAULT_PERMISSIONS), callback);
                } catch (UnsupportedOperationException e) {
                    Timber.e(e, "Session already open");
                }
            }
        }
        Session.setActiveSession(session);
        // If setting the active session left none, falls back to whatever the SDK can reopen from
        // its cache.
        if (Session.getActiveSession() == null) {
            session = Session.openActiveSessionFromCache(sContext);
        }
    }

    // Always builds a new session rather than reusing the current one, makes it active and starts
    // a read login with DEFAULT_PERMISSIONS; the callback receives the state changes that follow.
    private void openActiveSession(final Activity activity, final Session.StatusCallback callback) {
        ApplicationInfo ai;
        Session session;

        // The builder takes the stored application context, while the application id is read from
        // the activity's package info.
        Session.Builder builder = new Session.Builder(sContext);
        try {
            ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String appID = ai.metaData.getString("com.facebook.sdk.ApplicationId");
            if(appID == null || appID.isEmpty()) throw new RuntimeException("Facebook ID must be set in the manifest");
            builder.setApplicationId(appID);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        session = builder.build();
        if (activity != null) {
            Session.setActiveSession(session);
            try {
                Session.OpenRequest request = new Session.OpenRequest(activity).setCallback(callback).setPermissions(DEFAULT_PERMISSIONS);
                request.setLoginBehavior(sSessionLoginBehaviour);
                session.openForRead(request);
            } catch (UnsupportedOperationException ex) {
                // Session could not be opened again; report its current state instead
                callback.call(session, session.getState(), null);
            }
        }
    }

    @Override
    public <T extends Activity & OnActivityResultObservable>void login(final T activity,
                                                                       final OnAuthenticationSuccessListener onSuccess,
                                                                       final OnAuthenticationFailureListener onFailure,
                                                                       final OnAuthenticationCancelledListener onCancel) {
        // The generic bound is erased at run time, so a caller that got here through an unchecked
        // cast is rejected now instead of failing later.
        if(!(activity instanceof OnActivityResultObservable)) {
            throw new IllegalArgumentException("For FB login to work, Activity must implement OnActivityResultObservable");
        }
        OnActivityResultObservable baseActivity = (OnActivityResultObservable) activity;
        // Must be registered before the session opens, so the login activity's result is handed to
        // the active session; without it the session never learns the outcome.
        baseActivity.registerOnActivityResultListener(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, new OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                Session session = Session.getActiveSession();
                if(session != null) {
                    session.onActivityResult(activity, Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, resultCode, data);
                }
            }
        });

        openActiveSession(activity, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Only OPENED and CLOSED_LOGIN_FAILED are acted on; other states, such as OPENING,
                // produce no listener call.
                if(state == SessionState.OPENED){
                    FacebookHelper.this.session = session;
                    fetchUserData(onSuccess, onFailure);
                } else if (state == SessionState.CLOSED_LOGIN_FAILED){
                    // The SDK reports a login the user cancelled as a failure with this exception.
                    if (exception instanceof FacebookOperationCanceledException) {
                        onCancel.onAuthenticationCancelled();
                    } else {
                        onFailure.onAuthenticationFailure(sContext.getString(R.string.login_failed));
                    }
                }
            }
        });
    }

    // Closes the SDK's active session, which is not necessarily this.session, and clears the
    // persisted token; the persisted user id stays in the caching strategy.
    @Override
    public void logout() {
        Session session = Session.getActiveSession();
        session.closeAndClearTokenInformation();
        sCachingStrategy.removePersistedAccessToken();
    }

    // Refreshes the shared credentials from the current session token and the persisted id before
    // returning them; name and gender keep whatever fetchUserData last set.
    @Override
    public Credentials getCredentials() {
        credentials.setProvider(Provider.Facebook);
        credentials.setToken(session.getAccessToken());
        credentials.setUserId(sCachingStrategy.getPersistedFacebookId());

        return credentials;
    }

    // True only for a session that is open and has at least one granted permission.
    @Override
    public boolean isAuthenticated() {
        if(session == null || !session.isOpened() || session.getPermissions().isEmpty()){
            return false;
        }
        return true;
    }

    // Unlike isAuthenticated, this does not require the session to be open.
    public boolean hasPermission(String permission) {
        if(session == null || session.getPermissions().isEmpty()){
            return false;
        }
        return session.getPermissions().contains(permission);
    }

    // Asynchronous /me request. On success it fills the credentials, persists the token and user
    // id, then calls onSuccess. Name and gender are set only when the response includes them.
    private void fetchUserData(final OnAuthenticationSuccessListener onSuccess,
                               final OnAuthenticationFailureListener onFailure) {
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                // A null user counts as failure, reported with the response's error message when
                // there is a response.
                if(user == null) {
                    if(response != null){
                        onFailure.onAuthenticationFailure(response.getError().getErrorMessage());
                    } else {
                        onFailure.onAuthenticationFailure(sContext.getString(R.string.an_error_occurred_fetching_user_info));
                    }
                } else {
                    credentials.setUserId(user.getId());
                    credentials.setToken(session.getAccessToken());
                    credentials.setProvider(Provider.Facebook);
                    Object gender = user.getProperty("gender");
                    if(gender != null) {
                        credentials.setGender(gender.toString());
                    }
                    Object name = user.getProperty("name");
                    if(name != null) {
                        credentials.setName(name.toString());
                    }

                    // Persisted before onSuccess so that verifySession can reopen a session from
                    // this token the next time the constructor runs.
                    sCachingStrategy.persistAccessToken(credentials.getToken());
                    sCachingStrategy.persistFacebookUserId(credentials.getUserId());

                    onSuccess.onAuthenticationSuccess(credentials);
                }
            }
        }).executeAsync();
    }

    // Each wrapper only names the permissions to request; upgradePermissions decides between a
    // read request and a publish request.
    public void upgradePermissionsForPublish(final Activity activity, final PermissionUpgradeListener listener) {
        upgradePermissions(activity, listener, "publish_actions");
    }

    public void upgradePermissionsForXmpp(final Activity activity, final PermissionUpgradeListener listener) {
        upgradePermissions(activity, listener, "xmpp_login");
    }

    public void upgradePermissionsForPhotos(final Activity activity, final PermissionUpgradeListener listener) {
        upgradePermissions(activity, listener, PHOTOS_PERMISSION);
    }

    public void upgradePermissionsForFriends(final Activity activity, final PermissionUpgradeListener listener) {
        upgradePermissions(activity, listener, FRIENDS_PERMISSION);
    }

    public void upgradePermissionsForXmppAndFriends(final Activity activity, final PermissionUpgradeListener listener) {
        upgradePermissions(activity, listener, "xmpp_login", "read_friendlists");
    }

    // Works on the SDK's active session. If every requested permission is already granted, it
    // calls onPermissionsUpgraded at once with no dialog, and with no permissions at all the check
    // passes trivially. Otherwise it requests them and reports through the status callback. A
    // missing active session or any exception reports onPermissionUpgradeError.
    private void upgradePermissions(final Activity activity, final PermissionUpgradeListener listener, String... perms) {
        final List<String> permissions = new ArrayList<String>();
        Collections.addAll(permissions, perms);

        try{
        Session session = Session.getActiveSession();
            if(session != null) {
                boolean havePermissions = true;
                for(String perm : permissions) {
                    // A null permission list counts as missing, so the request goes ahead.
                    if(session.getPermissions() == null || !session.getPermissions().contains(perm)) {
                        havePermissions = false;
                        break;
                    }
                }
                if(havePermissions) {
                    listener.onPermissionsUpgraded();
                    return;
                }
                // PERMISSIONS_REQUEST_CODE ties the dialog's result to the listener registered
                // below.
                Session.NewPermissionsRequest request =
                        new Session.NewPermissionsRequest(activity, permissions)
                                .setDefaultAudience(SessionDefaultAudience.EVERYONE)
                                .setRequestCode(PERMISSIONS_REQUEST_CODE)
                                .setCallback(new Session.StatusCallback() {
                                    @Override
                                    public void call(Session session, SessionState state, Exception exception) {
                                        // The activity-result listener below hands the result to
                                        // the session, which then reports here. The listener must
                                        // tolerate more than one call.
                                        if(state == SessionState.OPENED_TOKEN_UPDATED) {
                                            listener.onPermissionsUpgraded();
                                        }
                                        if(exception != null) {
                                            Timber.e(exception,"Facebook Permissions Upgrade Error");
                                            listener.onPermissionUpgradeError();
                                        }
                                    }
                                });

                request.setLoginBehavior(sSessionLoginBehaviour);

                // If the activity is not an OnActivityResultObservable, no listener is registered
                // here, so the result reaches the session only if something else forwards it.
                if(activity instanceof OnActivityResultObservable) {
                    OnActivityResultObservable baseActivity = (OnActivityResultObservable) activity;
                    baseActivity.registerOnActivityResultListener(PERMISSIONS_REQUEST_CODE, new OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            Session activeSession = Session.getActiveSession();
                            if(activeSession != null) {
                                activeSession.onActivityResult(activity, PERMISSIONS_REQUEST_CODE, resultCode, data);
                            }
                        }
                    });
                }

                // If any one permission is a publish permission in the SDK's terms, the whole list
                // is requested as publish permissions.
                if(hasPublishPermissions(perms)) {
                    session.requestNewPublishPermissions(request);
                } else {
                    session.requestNewReadPermissions(request);
                }
            } else {
                listener.onPermissionUpgradeError();
            }
        } catch(Exception e) {
            listener.onPermissionUpgradeError();
            Timber.e(e,"Facebook Permissions Upgrade Error");
        }
    }

    private static boolean hasPublishPermissions(String[] perms) {
        for(String perm : perms) {
            if(Session.isPublishPermission(perm)) return true;
        }
        return false;
    }

    // Replaces the session that getCredentials, isAuthenticated, hasPermission and fetchUserData
    // use; it does not make it the SDK's active session.
    public void setSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    // Affects only requests built after this call.
    public static void setLoginBehavior(SessionLoginBehavior sessionLoginBehavior) {
        sSessionLoginBehaviour = sessionLoginBehavior;
    }

    // Receives upgradePermissions results; onPermissionsUpgraded can arrive at once on the calling
    // thread when nothing needs granting.
    public static interface PermissionUpgradeListener {
        public void onPermissionsUpgraded();

        public void onPermissionUpgradeError();
    }

    // Default strategy: its static fields are shared by all instances and last only as long as the
    // process, so a restarted app has no token to restore.
    static class StaticFacebookAuthCachingStrategy implements FacebookAuthCachingStrategy {
        private static String sAccessToken;
        private static String sFacebookId;

        @Override public String getPersistedAccessToken() {
            return sAccessToken;
        }

        @Override
        public void removePersistedAccessToken() {
            sAccessToken = null;
        }

        @Override
        public String getPersistedFacebookId() {
            return sFacebookId;
        }

        @Override
        public void persistFacebookUserId(String facebookUserId) {
            sFacebookId = facebookUserId;
        }

        @Override
        public void persistAccessToken(String accessToken) {
            sAccessToken = accessToken;
        }
    }
}
