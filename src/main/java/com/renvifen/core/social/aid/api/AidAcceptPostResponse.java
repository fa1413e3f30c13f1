package com.renvifen.core.social.aid.api;

import com.renvifen.core.social.aid.api.dto.AcceptResponseDto;

import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of accepting aid, per Facebook request id.
 */
public class AidAcceptPostResponse {
    private Map<String, AcceptResponseDto> results;

    /**
     * Never returns null.
     */
    public Map<String, AcceptResponseDto> getResults() {
        return results != null ? results : new HashMap<String, AcceptResponseDto>();
    }
}
