/*
 * Asks the USERS server, by GET to a v4 XP path ending in the game name from Config, for the XP of
 * the given users. The object is passed as the payload, so ids and includeLevels are sent; nothing
 * here sets includeLevels to true.
 */
package com.renvifen.core.stats.v4;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class V4XPGetRequest extends APIRequestWrapper {
    @Expose
    private long[] ids;

    @Expose
    private boolean includeLevels = false;

    //Creates an object to retrieve the XP of multiple users
    public V4XPGetRequest(long... userIds) {
        // A varargs array is kept by reference, so later changes the caller makes to a passed
        // array show up in the request.
        ids = userIds;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the formatted path the same on every device locale.
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, "/v4/xp/%s", Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }

}
