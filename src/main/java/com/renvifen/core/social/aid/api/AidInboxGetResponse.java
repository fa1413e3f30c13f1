package com.renvifen.core.social.aid.api;

import com.renvifen.core.social.aid.api.dto.AcceptedDto;
import com.renvifen.core.social.aid.api.dto.RequestedDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The aid inbox: aid received and waiting to be accepted, aid asked of this player by friends who
 * play, and aid asked by friends who do not play yet.
 */
public class AidInboxGetResponse {
    private List<AcceptedDto> aidReceived;
    private List<RequestedDto> aidRequested;
    private List<AcceptedDto> invitableAidRequested;

    /**
     * Never returns null. A missing field gives a fresh empty list.
     */
    public List<AcceptedDto> getAidReceived() {
        return aidReceived != null ? aidReceived : new ArrayList<AcceptedDto>();
    }

    public List<RequestedDto> getAidRequested() {
        return aidRequested != null ? aidRequested : new ArrayList<RequestedDto>();
    }

    public List<AcceptedDto> getInvitableAidRequested() {
        return invitableAidRequested != null ? invitableAidRequested : new ArrayList<AcceptedDto>();
    }
}
