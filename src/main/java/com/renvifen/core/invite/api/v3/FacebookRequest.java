/*
 * Sends a list of Facebook user ids as a POST to the v3 invites path for the current game, routed
 * with USERS server affinity.
 */
package com.renvifen.core.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

public class FacebookRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/invites/%s/facebookrequest/";

    @Expose private List<String> recipientFacebookUids;

    public FacebookRequest(List<String> recipientFacebookUids) {
        this.recipientFacebookUids = recipientFacebookUids;
    }

    @Override
    public APIRequest toAPIRequest() {
        // %s formats Config.GAME through its toString, and Locale.US keeps the formatting the same
        // whatever the device locale.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
