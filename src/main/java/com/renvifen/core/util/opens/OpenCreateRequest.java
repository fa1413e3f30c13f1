/*
 * Request body for a POST to /v2/open/ on the users server, carrying the configured game, the
 * stored push registration token and an optional referral id.
 */
package com.renvifen.core.util.opens;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

/**
 * Posts to the 'open' endpoint on the users server.
 */
public class OpenCreateRequest extends APIRequestWrapper {
    @Expose
    private String referralId;

    @Expose
    private Enums.Games game;

    @Expose
    private String pushToken;

    /**
     * Game and token are read once here, so a token stored later is not seen by this instance.
     */
    public OpenCreateRequest() {
        this.game = Config.GAME;
        this.pushToken = Preferences.getInstance().getGcmRegistrationToken();
    }

    /**
     * Must be called before the request is serialised.
     */
    public void setReferralId(String referralId) {
        this.referralId = referralId;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The request object itself is passed as the body.
        APIRequest request = new APIRequest(HttpMethod.POST, "/v2/open/", this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }

}
