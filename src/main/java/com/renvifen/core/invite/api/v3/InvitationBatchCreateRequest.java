package com.renvifen.core.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.List;
import java.util.Locale;

/**
 * This object is used to allow an user to create a group of invites received from
 * the client.
 */
public class InvitationBatchCreateRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/invites/%s/batch";

    @Expose private long userId;

    @Expose private Enums.Bundle bundle;
    @Expose private Enums.Platform platform;
    @Expose private List<Invitee> invitees;

    /**
     * The user id is taken from Preferences, and bundle and platform are fixed from Config and
     * Android, at construction. The invitee list is kept by reference.
     */
    public InvitationBatchCreateRequest(List<Invitee> invitees) {
        this.userId = Preferences.getInstance().getUserId();
        this.bundle = Config.BUNDLE;
        this.platform = Enums.Platform.Android;
        this.invitees = invitees;
    }
    @Override
    public APIRequest toAPIRequest() {
        // POST to /v3/invites/<game>/batch, with the game taken from Config.GAME.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
