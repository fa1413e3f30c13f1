/*
 * Body for creating a user account, sent as a POST to /v2/users/. Callers set whichever name,
 * email, password, guest flag and social tokens apply, then call toAPIRequest. The paid-version
 * flag and the game id are taken from Config when the object is built, not when it is sent.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

public class UserCreateRequest extends APIRequestWrapper {

    /* Nullable Parameters */
    @Expose
    private String name; // Available - Nullable
    @Expose
    private String email; // Available - Nullable
    @Expose
    private String facebookUid; // Available - Nullable
    @Expose
    private String facebookAccessToken;
    @Expose
    private String googleAccessToken;

    /* Non-Nullable Parameters With Defaults */
    @Expose
    private boolean isGuest;
    /**
     * Set once at construction: true when the configured bundle is not free.
     */
    @Expose
    private boolean isPaidVersion = !Config.BUNDLE.isFree();
    /**
     * Sent as the numeric value of Config.GAME, while the session and autologin requests use the
     * game value itself.
     */
    @Expose
    private int game = Config.GAME.getValue();
    @Expose
    private boolean autoGenerateName;
    @Expose
    private String password; // Available - Nullable

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookUid(String facebookUid) {
        this.facebookUid = facebookUid;
    }

    public String getFacebookUid() {
        return this.facebookUid;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
    }

    /**
     * Writes isGuest, which stays false unless this is called.
     */
    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    /**
     * autoGenerateName likewise defaults to false; this setter is its only writer here.
     */
    public void setAutoGenerateName(boolean autoGenerateName) {
        this.autoGenerateName = autoGenerateName;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, "/v2/users/", this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);

        return apiRequest;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
