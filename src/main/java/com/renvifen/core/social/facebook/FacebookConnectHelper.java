/*
 * Runs a Facebook connect: it logs in through FacebookHelper, logs an analytics event, then asks
 * the API whether a session already exists for the Facebook token. A found account either
 * completes the login directly or, for a guest user, asks before switching accounts. An unknown
 * token (error 4003) attaches Facebook to the current account by storing the credentials locally
 * and sending a remote user update. Results reach the caller through the listener's onConnect or
 * onCancel, and the activity and listener fields are shared by all the asynchronous callbacks.
 */
package com.renvifen.core.social.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydero.services.auth.Authentication;
import com.cydero.services.auth.FacebookHelper;
import com.cydero.services.util.OnActivityResultObservable;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.flow.Flow;
import com.renvifen.core.flow.FlowManager;
import com.renvifen.core.login.ConnectContext;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.SessionCreateRequest;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;
import com.renvifen.yahtzee.R;

public class FacebookConnectHelper {

    private ConnectContext context = ConnectContext.UNKNOWN;
    private OnConnectListener listener;
    /**
     * Used for showing spinners and dialogs and for posting work to the UI thread from the
     * callbacks.
     */
    private Activity activity;

    /**
     * onConnect follows a completed link or login; onCancel follows a login failure or
     * cancellation, an API error, a declined account switch or a failed user update.
     */
    public interface OnConnectListener {

        void onConnect();
        void onCancel();

    }

    /**
     * The constructor starts the login itself, so creating an instance is the whole operation; the
     * spinner shown here is hidden by the failure and cancel handlers, and on success
     * checkExistingUser takes over.
     */
    private <T extends Activity & OnActivityResultObservable> FacebookConnectHelper(final T activity, final OnConnectListener listener, ConnectContext context) {
        this.activity = activity;
        this.listener = listener;
        this.context = context;
        SpinnerHelper.showSpinner(activity);
        // On success, analytics are logged before the server is queried; failure and cancellation
        // are handled alike, and the failure message is dropped.
        FacebookHelper.getInstance().login(activity, new Authentication.OnAuthenticationSuccessListener() {
            public void onAuthenticationSuccess(final Authentication.Credentials credentials) {
                logConnectAnalytics(credentials);
                checkExistingUser(credentials);
            }}, new Authentication.OnAuthenticationFailureListener() {
                @Override
                public void onAuthenticationFailure(String message) {
                    SpinnerHelper.hideSpinner();
                    FacebookConnectHelper.this.listener.onCancel();
                }
            }, new Authentication.OnAuthenticationCancelledListener() {
                @Override
                public void onAuthenticationCancelled() {
                    SpinnerHelper.hideSpinner();
                    FacebookConnectHelper.this.listener.onCancel();
                }
            });
    }

    /**
     * The new instance is not stored; it stays reachable through the callbacks registered in its
     * constructor. The activity must be an Activity that is also an OnActivityResultObservable
     * because it is passed to FacebookHelper.login.
     */
    public static <T extends Activity & OnActivityResultObservable> void connect(final T activity, final OnConnectListener listener, ConnectContext context) {
        new FacebookConnectHelper(activity, listener, context);
    }

    /**
     * Builds a Connect event from the Facebook profile, splitting the full name when one is
     * present.
     */
    private void logConnectAnalytics(Authentication.Credentials credentials) {
        StandardEvents.Connect event = new StandardEvents.Connect();
        event.connection = "Facebook";
        event.id = credentials.getUserId();
        event.email = credentials.getEmail();
        event.setGender(credentials.getGender());
        String fullName = credentials.getName();
        if (fullName != null) {
            // The last space-separated token is the last name and everything before it the first
            // name: "Jane Ann Doe" gives lastName "Doe" and firstName "Jane Ann" (a substring of
            // length 12-3=9, then trimmed), while "Cher" gives lastName "Cher" and an empty
            // firstName.
            String[] tokens = fullName.split(" ");
            String lastName = tokens[tokens.length - 1];
            String firstName = fullName.substring(0, fullName.length() - lastName.length()).trim();
            event.firstName = firstName;
            event.lastName = lastName;
        }
        Application.getAnalytics().log(event);
    }
    
    /**
     * A session-create call with the Facebook token; success means the token already belongs to an
     * account, error code 4003 means it belongs to none.
     */
    private void checkExistingUser(final Authentication.Credentials credentials) {
        SessionCreateRequest sessionCreateRequest = new SessionCreateRequest(credentials.getToken());
        SpinnerHelper.showSpinner(activity);
        APIAsyncClient.run(sessionCreateRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<SessionCreateResponse>(new TypeToken<APIResponse<SessionCreateResponse>>() {}) {
            @Override
            public void onSuccess(APIResponse<SessionCreateResponse> content) {
                SpinnerHelper.hideSpinner();
                // Found a user (scoid). Check to see if the user is logged in
                // as guest and prompt "Are you absolutely sure?" We don't want to
                // transparently switch accounts without notifying them.
                Preferences prefs = Preferences.getInstance();
                // Guests get a confirmation step; a signed-in account just has Facebook attached
                // to it.
                if (prefs.isGuestMode()) {
                    promptSwitchAccount(credentials, content.getData());
                } else {
                    updateCredentials(credentials);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                SpinnerHelper.hideSpinner();
                FacebookConnectHelper.this.listener.onCancel();
            }

            @Override
            public void onFailure(APIResponse<SessionCreateResponse> error) {
                SpinnerHelper.hideSpinner();
                if (error != null) {
                    com.renvifen.core.api.APIError errorData = error.getError();
                    if (errorData != null) {
                        // 4003 is the only failure that continues the connect; any other code, a
                        // missing error body, or a transport error (onError) ends in onCancel.
                        if (errorData.getCode() == 4003) {
                            // No user found for the given token. Attach this FB
                            // account to current user account
                            updateCredentials(credentials);
                            return;
                        }
                    }
                }
                FacebookConnectHelper.this.listener.onCancel();
            }
        });
    }

    private void promptSwitchAccount(final Authentication.Credentials facebookCredentials, final SessionCreateResponse response)
    {
        // This method should only be invoked if the guest account is currently
        // logged in, where the credentials are password/email/(maybe name).
        if (response != null) {
            final Preferences previousPreferences = Preferences.getInstance();
            // The found account is the one already signed in, so nothing is switched; only the
            // Facebook credentials are stored.
            if (response.getUserId() == previousPreferences.getUserId()) {
                // The account they logged in is already the same as the guest
                // account. Consider it a normal login.
                com.renvifen.core.util.Preferences.set(facebookCredentials);
                listener.onConnect();
            } else {
                // A different account was found; the dialog names it through response.getName()
                // and the outcome depends on the user's choice.
                final AlertDialog.Builder dialog = new AlertDialogBuilder(activity)
                        .setMessage(Application.getContext().getString(R.string.flow_login_facebook_switch_account, response.getName()))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Preferences prefs = Preferences.getInstance();
                                prefs.isGuestMode();
                                // Order matters: local preferences (except credentials) and
                                // storage are wiped first, then the new session and Facebook
                                // credentials are written, so the reset cannot erase them.
                                com.renvifen.core.util.Preferences.resetAllButCredentials();
                                Application.getStorage().clearAllData();
                                com.renvifen.core.util.Preferences.set(response);
                                com.renvifen.core.util.Preferences.set(facebookCredentials);
                                // The existing-user login flow runs only for users who finished
                                // the tutorial; onConnect and the AccountSwitchEvent fire either
                                // way.
                                if (Preferences.getInstance().isFinishedTutorial()){
                                    FlowManager.execute(Flow.InjectionPoint.ExistingUserLoginSuccess,null,activity);
                                }
                                listener.onConnect();
                                Application.getEventBus().post(new AccountSwitchEvent());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Declining also logs out of Facebook before reporting onCancel.
                                FacebookHelper.getInstance().logout();
                                listener.onCancel();
                            }
                        });
                // Shown on the UI thread whichever thread delivered the API callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
            }
        }
    }

    private void updateCredentials(Authentication.Credentials credentials)  {
        Preferences preferences = Preferences.getInstance();
        // Stored before either branch because updateRemoteCredentials reads the user id and token
        // from Preferences rather than from these credentials.
        com.renvifen.core.util.Preferences.set(credentials);
        if (preferences.isNameAutoGenerated()) {
            prompt(Application.getContext().getString(R.string.flow_login_prompt_username));
        } else {
            updateRemoteCredentials();
        }
    }

    /**
     * Sends the current user id and stored Facebook token with timeline enabled; success reports
     * onConnect, an error reports onCancel and toasts the server message.
     */
    private void updateRemoteCredentials() {
        Preferences prefs = Preferences.getInstance();
        UserUpdateRequest request = new UserUpdateRequest(prefs.getUserId());
        request.setFacebookAccessToken(prefs.getFBAT());
        request.setFacebookTimelineEnabled(true);
        SpinnerHelper.showSpinner(activity);
        UserController.updateUser(request, new UserController.UpdateListener() {
            public void onSuccess() {
                SpinnerHelper.hideSpinner();
                FacebookConnectHelper.this.listener.onConnect();
            }

            @Override
            public void onError(int status, String message) {
                SpinnerHelper.hideSpinner();
                FacebookConnectHelper.this.listener.onCancel();
                // The "" + message concatenation turns a null message into the text "null" instead
                // of throwing.
                Toast.makeText(Application.getContext(), "" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void prompt(final String message) {
        // The username prompt is UI, so it is posted to the UI thread; callers reach here from API
        // callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserController.promptUsername(activity, message, new UserController.UpdateUsernameListener() {
                    @Override
                    public void onSuccess() {
                        // Saving and cancelling both continue to the remote update, so skipping
                        // the username does not stop the connect.
                        updateRemoteCredentials();
                    }

                    @Override
                    public void onCancel() {
                        updateRemoteCredentials();
                    }
                });
            }
        });

    }

    /**
     * Posted on the event bus after a confirmed account switch; it carries no data.
     */
    public static class AccountSwitchEvent {}
}
