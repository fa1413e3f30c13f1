/*
 * Holds the list of incentives returned by the incentives call.
 */
package com.renvifen.core.invite.api.v3;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIResponse;

import java.lang.reflect.Type;
import java.util.List;

public class IncentiveGetResponse {
    private static final String TAG = IncentiveGetResponse.class.getCanonicalName();
    /**
     * TypeToken keeps the generic APIResponse<IncentiveGetResponse> type, which erasure would
     * otherwise lose, for Gson deserialization.
     */
    public static final Type TYPE = new TypeToken<APIResponse<IncentiveGetResponse>>() {
    }.getType();

    @Expose List<Incentive> incentives;

    public List<Incentive> getIncentives() {
        return incentives;
    }
}
