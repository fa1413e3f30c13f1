/*
 * Builds a GET for the current game's incentives on the v3 invites path with USERS affinity.
 */
package com.renvifen.core.invite.api.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class IncentiveGetRequest extends APIRequestWrapper {

    private static final String TAG = IncentiveGetRequest.class.getCanonicalName();

    private static final String ENDPOINT = "/v3/invites/%s/";

    @Override
    public APIRequest toAPIRequest() {

        // Passes itself to APIRequest even though it declares no exposed fields. This path is the
        // same one InvitationCreateRequest POSTs to.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }


}
