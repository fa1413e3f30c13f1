/*
 * Wraps the two server calls of autologin: attemptAutologin asks for a stored candidate and hands
 * it to an AutologinListener, and login exchanges such an AutologinGetResponse for a session. Each
 * handler turns an error inside a successful response, and a failure response, into onFailure with
 * the server's code and message, using -1000 and "No error body" when the failure carries no
 * error. A successful login also stores the session and refreshes app-wide state before the
 * listener is told.
 */
package com.renvifen.jarcore.login;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.flow.Flow;
import com.renvifen.core.flow.FlowManager;
import com.renvifen.core.promo.PromoController;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.jarcore.login.datasource.AutologinCreateRequest;
import com.renvifen.jarcore.login.datasource.AutologinGetRequest;
import com.renvifen.jarcore.login.datasource.AutologinGetResponse;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;

public class AutologinController {
    private static final String TAG = AutologinController.class.getCanonicalName();

    public static void attemptAutologin(final AutologinListener autologinListener) {
        APIAsyncClient.run(new AutologinGetRequest().toAPIRequest(), new TypedAsyncHttpResponseHandler<AutologinGetResponse>(new TypeToken<APIResponse<AutologinGetResponse>>() {
        }) {
            @Override
            public void onSuccess(APIResponse<AutologinGetResponse> content) {
                // A response can arrive as a success yet carry an APIError; that case is reported
                // as a failure and no candidate is delivered.
                APIError error = content.getError();
                if (error != null) {
                    autologinListener.onFailure(error.getCode(), error.getMessage());
                } else {
                    autologinListener.onCandidateAvailable(content.getData());
                }
            }

            @Override
            public void onFailure(APIResponse<AutologinGetResponse> error) {
                if (error == null || error.getError() == null) {
                    autologinListener.onFailure(-1000, "No error body");
                } else {
                    autologinListener.onFailure(error.getError().getCode(), error.getError().getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // The listener is told first, then the base handler's own error handling still
                // runs.
                autologinListener.onError(throwable);
                super.onError(throwable);
            }
        });
    }

    public static void login(AutologinGetResponse autologinResponse, final UserController.LoginListener loginListener) {
        APIAsyncClient.run(new AutologinCreateRequest(autologinResponse).toAPIRequest(), new TypedAsyncHttpResponseHandler<SessionCreateResponse>(new TypeToken<APIResponse<SessionCreateResponse>>() {
        }) {
            @Override
            public void onSuccess(APIResponse<SessionCreateResponse> content) {
                APIError apiError = content.getError();
                if (apiError != null) {
                    loginListener.onFailure(apiError.getCode(), apiError.getMessage());
                    return;
                }
                // Session data is stored, config reloaded and promos started before the listener
                // is called, so onSuccess runs with that state already in place; the
                // returning-user flow runs only once the tutorial is marked finished.
                Preferences.set(content.getData());
                ConfigManager.getInstance().load(true);
                PromoController.onCreate();

                if (Preferences.getInstance().isFinishedTutorial()) {
                    FlowManager.execute(Flow.InjectionPoint.ExistingUserLoginSuccess, null, null);
                }

                loginListener.onSuccess(content.getData());
            }

            // Only server responses reach the LoginListener; a thrown error is handled by the base
            // handler's onError, which this handler does not override.
            @Override
            public void onFailure(APIResponse<SessionCreateResponse> error) {
                if (error == null || error.getError() == null) {
                    loginListener.onFailure(-1000, "No error body");
                } else {
                    loginListener.onFailure(error.getError().getCode(), error.getError().getMessage());
                }
            }
        });
    }

    public interface AutologinListener {
        void onFailure(int statusCode, String response);
        void onCandidateAvailable(AutologinGetResponse autologinGetResponse);
        void onError(Throwable error);
    }
}
