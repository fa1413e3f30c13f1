/*
 * Saves a user id and secret key as the autologin identity for the configured game. The object
 * itself is the body of a POST to the same per-game path that AutologinGetRequest reads, so a
 * fetched pair can be stored again.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

/**
 * Stores autologin identity. I.e. "use this set of credentials on automatic logins from now on"
 */
public class AutologinCreateRequest extends APIRequestWrapper {

    @Expose
    private long userId;

    @Expose
    private String secretKey;

    public AutologinCreateRequest(AutologinGetResponse getResponse) {
        // Both values are copied from a get response here, and no other code in this class sets
        // them.
        userId = getResponse.getUserId();
        secretKey = getResponse.getSecretKey();
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v3/autologins/%s", Config.GAME), this);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
