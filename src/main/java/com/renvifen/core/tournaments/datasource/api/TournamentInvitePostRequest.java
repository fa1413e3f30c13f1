/*
 * Posts an invitation for a list of users to one tournament. The tournament id goes into the path,
 * and the object is passed to APIRequest as payload, where only the Gson-exposed userIds field is
 * marked for serialization.
 */
package com.renvifen.core.tournaments.datasource.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

public class TournamentInvitePostRequest extends APIRequestWrapper {

    @Expose
    private List<Long> userIds;
    private String tournamentId;

    public TournamentInvitePostRequest(List<Long> userIds, String tournamentId) {
        // The caller's list reference is kept, not copied.
        this.userIds = userIds;
        this.tournamentId = tournamentId;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH,"/v3/tournaments/%s/%s/invite", Config.GAME.toLowerString(), tournamentId), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }

}
