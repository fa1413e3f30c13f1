package com.renvifen.core.social.aid.api.dto;

import com.renvifen.core.api.APIError;

/**
 * The outcome of accepting one aid request: success, or the error that stopped it.
 */
public class AcceptResponseDto
{
    private boolean success;
    private APIError error;

    public boolean isSuccess() {
        return success;
    }

    public APIError getError() {
        return error;
    }
}
