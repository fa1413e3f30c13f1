package com.renvifen.core.content.api.v4;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

/**
 * Fetches the downloadable content list. The version of the cached list, when there is one, goes
 * along in the query.
 */
public class ContentGetRequest extends APIRequestWrapper {
    @Expose
    private String version;

    public ContentGetRequest(String version) {
        this.version = version;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.GET, "/v4/content/dice", this);
    }
}
