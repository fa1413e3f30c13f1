/*
 * Partial update of an existing user, sent as a PUT to that user's own path. Only fields that a
 * setter has touched carry values; the rest stay null. The user id is fixed at construction and
 * goes into the path instead of the exposed fields.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

import java.util.Locale;

public class UserUpdateRequest extends APIRequestWrapper {

    @Expose
    private String email;
    @Expose
    private String name;
    @Expose
    private String password;
    @Expose
    private String facebookAccessToken;
    /**
     * A wrapper, so it stays null and carries no new value unless
     * setFacebookTimelineEnabled is called.
     */
    @Expose
    private Boolean facebookTimelineEnabled;
    @Expose
    private String googleAccessToken;
    private long userId;

    public UserUpdateRequest(long userId) {
        this.userId = userId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    /**
     * Boxes the primitive into the wrapper field, turning it from null into a value that is sent.
     */
    public void setFacebookTimelineEnabled(boolean facebookTimelineEnabled) {
        this.facebookTimelineEnabled = facebookTimelineEnabled;
    }

    public void setGoogleAccessToken(String googleAccessToken) {
        this.googleAccessToken = googleAccessToken;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the %d digits ASCII; id 42 gives "/v2/users/42/".
        final APIRequest apiRequest = new APIRequest(
                HttpMethod.PUT,
                String.format(Locale.US, "/v2/users/%d/", userId), // aka, "put to users api with my user id"
                this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);

        return apiRequest;
    }

    public long getUserId() {
        return userId;
    }
}
