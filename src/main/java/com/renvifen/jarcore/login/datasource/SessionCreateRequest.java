package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

/**
 * Creates a session and gets session token.  Response is SessionCreateResponse with relevant user data.
 */
public class SessionCreateRequest extends APIRequestWrapper {

    /**
     * Each constructor fills one credential kind; the fields of the other kinds stay null.
     */
    @Expose
    private String email;

    @Expose
    private String password;

    @Expose
    private String facebookAccessToken;

    @Expose
    private String ssoToken;

    @Expose
    private Enums.SSOType ssoType;

    @Expose
    private Enums.Games game;

    /**
     * Create a session request by user's email / password
     */
    public SessionCreateRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    /**
     * Create a session by facebook access token
     */
    public SessionCreateRequest(String facebookAccessToken) {
        // The one-String form always means a Facebook token. An SSO token needs the two-argument
        // form so it is not taken for Facebook.
        this.facebookAccessToken = facebookAccessToken;
    }

    /**
     * Create a session based on an SSO token
     */
    public SessionCreateRequest(String ssoToken, Enums.SSOType ssoType) {
        this.ssoToken = ssoToken;
        this.ssoType = ssoType;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Set here rather than in the constructors, so every request carries Config.GAME as it is
        // when the request is built.
        this.game = Config.GAME;
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, "/v2/sessions/", this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
