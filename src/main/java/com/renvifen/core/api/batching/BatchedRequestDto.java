/*
 * Collects API requests into one JSON body for the batch endpoint. Each added request gets a
 * random UUID, and a later request can depend on an earlier one through that UUID. The exposed
 * fields form the body that toAPIRequest() serializes into a POST to /batch on the batch host.
 */
package com.renvifen.core.api.batching;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BatchedRequestDto extends APIRequestWrapper {
    private static final String TAG = BatchedRequestDto.class.getCanonicalName();

    @Expose
    private Map<String, String> headers = new HashMap<String, String>();

    @Expose
    private Map<UUID, BatchedRequestElement> requests = new HashMap<UUID, BatchedRequestElement>();

    @Expose
    private String queryString = Preferences.getInstance(5000L).toDefaultParams();

    @Expose
    private boolean log;

    public BatchedRequestDto() {
        headers.put("Content-Type", "application/json");
        log = Config.DEBUG;
    }

    public UUID addRequest(APIRequest request) {
        UUID uuid = UUID.randomUUID();
        requests.put(uuid, BatchedRequestElement.fromAPIRequest(request));
        return uuid;
    }

    public UUID addRequest(UUID dependsOn, APIRequest request) {
        // dependsOn should be a UUID returned by an earlier addRequest call on this object.
        UUID uuid = UUID.randomUUID();
        BatchedRequestElement batchedRequest = BatchedRequestElement.fromAPIRequest(request);
        batchedRequest.setDependsOn(dependsOn);
        requests.put(uuid, batchedRequest);
        return uuid;
    }

    public BatchedRequestElement getRequest(UUID request) {
        return requests.get(request);
    }

    public Map<UUID, BatchedRequestElement> getRequests() {
        return requests;
    }

  @Override
  public APIRequest toAPIRequest() {
    APIRequest request = new APIRequest(HttpMethod.POST, "/batch", this);
    // The affinity is set after construction, so only getPreparedUrl() reflects the batch host;
    // the url field does not.
    request.setServerAffinity(ServerAffinity.BATCH);
    return request;
  }
}
