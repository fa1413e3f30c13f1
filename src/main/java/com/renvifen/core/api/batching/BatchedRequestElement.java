package com.renvifen.core.api.batching;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.UUID;

/**
 * One request inside a batch. Only the @Expose fields are sent; the request itself stays here so
 * its handler gets the element's response.
 */
public class BatchedRequestElement {
    @Expose
    private HttpMethod method;
    @Expose
    private String url;
    @Expose
    private String body;
    @Expose
    private UUID dependsOn;

    private APIRequest request;

    /**
     * Prepares the request for batching: the URL is its host and bare endpoint, with the GET or
     * DELETE parameters after a '?', and it carries no signature.
     */
    public static BatchedRequestElement fromAPIRequest(APIRequest request) {
        request.prepare(true);
        BatchedRequestElement element = new BatchedRequestElement();
        element.request = request;
        element.method = request.getMethod();
        element.url = request.getPreparedUrl();
        element.body = request.getPreparedBody();
        return element;
    }

    public APIRequest getRequest() {
        return request;
    }

    public void setDependsOn(UUID dependsOn) {
        this.dependsOn = dependsOn;
    }
}
