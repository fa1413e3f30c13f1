/*
 * Builds a PUT that reports a count against an invite code, putting both the game and the code in
 * the path.
 */
package com.renvifen.core.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class InvitationRewardRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v3/invites/%1$s/%2$s";
    @Expose private String inviteCode;
    @Expose private int count;

    public InvitationRewardRequest(String inviteCode, int count) {
        this.inviteCode = inviteCode;
        this.count = count;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The positional %1$s and %2$s fill in the game and then the code; a null code is
        // formatted as the text null. No server affinity is set.
        return new APIRequest(HttpMethod.PUT, String.format(Locale.US, ENDPOINT, Config.GAME, inviteCode), this);
    }
}
