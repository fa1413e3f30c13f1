/*
 * Describes the GET call that fetches suggested opponents for the configured game, carrying a
 * suggestion type that defaults to DEFAULT.
 */
package com.renvifen.core.suggestions;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

public class SuggestedUsersRequest extends APIRequestWrapper
{
    /**
     * Exposed to Gson under the key "type"; the no-arg constructor leaves it at DEFAULT.
     */
    @SerializedName("type") @Expose private UserSuggestionType type = UserSuggestionType.DEFAULT;

    public SuggestedUsersRequest() { }
    
    public SuggestedUsersRequest(UserSuggestionType type)
    {
        this.type = type;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        // The {game} placeholder is replaced with the lower-case game name from Config, this
        // request object is passed in with the path, and the call is routed to the games server.
        APIRequest request = new APIRequest(HttpMethod.GET, "/v3/suggestedusers/{game}".replace("{game}", Config.GAME.toLowerString()), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
