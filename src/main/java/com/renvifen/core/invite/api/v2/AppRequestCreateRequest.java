/*
 * Carries the data for creating an app request on the v2 API and turns it into a POST to a fixed
 * path. The constructor stores each argument as given and keeps the recipient list by reference,
 * so any change to that list before sending shows up in the request. toAPIRequest builds a new
 * APIRequest on each call.
 */
package com.renvifen.core.invite.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.ArrayList;

public class AppRequestCreateRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v2/requests";

    @Expose private ArrayList<String> recipientFacebookUids;
    @Expose private String facebookRequestId;
    @Expose private String senderFacebookUid;
    @Expose private Enums.AppRequestEntityType entityType;
    @Expose private String promoId;
    @Expose private String offerCode;
    @Expose private boolean isIncentivized;

    public AppRequestCreateRequest(ArrayList<String> recipientFacebookUids, String facebookRequestId,
                                   String senderFacebookUid, Enums.AppRequestEntityType entityType,
                                   String promoId, String offerCode, boolean isIncentivized) {
        this.recipientFacebookUids = recipientFacebookUids;
        this.facebookRequestId = facebookRequestId;
        this.senderFacebookUid = senderFacebookUid;
        this.entityType = entityType;
        this.promoId = promoId;
        this.offerCode = offerCode;
        this.isIncentivized = isIncentivized;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, ENDPOINT, this);
        // Marks the request HIGH for the batching layer. Unlike the v3 requests, no server
        // affinity is set here.
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }
}
