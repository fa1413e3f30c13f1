/*
 * Wraps a collection of identities as the body of a POST to the identities path. toAPIRequest
 * passes this object itself as the body and routes the request to the users server. The identities
 * list carries Gson's Expose annotation.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Asks the server which of the device's identities (e-mail addresses, Facebook ids) already
 * belong to accounts.
 */
public class IdentifyPostRequest extends APIRequestWrapper {
    @Expose
    private List<IdentityPostResponse.Identity> identities;

    public IdentifyPostRequest(Collection<IdentityPostResponse.Identity> identities) {
        // Copies the collection into a new list so later changes to the caller's collection do not
        // alter the request body; a null collection throws here.
        this.identities = new ArrayList<IdentityPostResponse.Identity>(identities);
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, "/v3/identities/", this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
