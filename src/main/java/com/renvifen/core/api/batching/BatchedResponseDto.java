package com.renvifen.core.api.batching;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The batch response, keyed by the UUIDs the request elements were sent under.
 */
public class BatchedResponseDto {
    private Map<UUID, BatchedResponseElement> responses = new HashMap<UUID, BatchedResponseElement>();

    public Map<UUID, BatchedResponseElement> getResponses() {
        return responses;
    }
}
