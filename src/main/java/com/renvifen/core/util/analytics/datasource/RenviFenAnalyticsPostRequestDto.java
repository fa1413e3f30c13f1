/*
 * Wraps a list of client events as the body of a POST to the game's events path, sent to the USERS
 * servers.
 */
package com.renvifen.core.util.analytics.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

/**
 * Posts a batch of client events, each as [name, date].
 */
public class RenviFenAnalyticsPostRequestDto extends APIRequestWrapper {
    @Expose
    private List<ClientEvent> events;

    public RenviFenAnalyticsPostRequestDto(List<ClientEvent> events) {
        this.events = events;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.US keeps the formatted path free of device-locale effects. The request carries
        // this object itself as its body, so the events list is what gets sent.
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v3/events/%s", Config.GAME), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
