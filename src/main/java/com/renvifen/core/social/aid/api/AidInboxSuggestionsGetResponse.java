/*
 * Holds the two lists of an aid suggestions reply. Both getters return a new empty ArrayList when
 * a list is missing, so callers can loop without null checks, but anything added to that empty
 * list is not kept in this object.
 */
package com.renvifen.core.social.aid.api;

import com.renvifen.core.invite.api.v2.InvitableFriendDto;
import com.renvifen.core.social.aid.api.dto.SuggestedDto;

import java.util.ArrayList;
import java.util.List;

public class AidInboxSuggestionsGetResponse {
    private static final String TAG = AidInboxSuggestionsGetResponse.class.getCanonicalName();

    List<SuggestedDto> suggestions;
    List<InvitableFriendDto> invitableSuggestions;

    public List<SuggestedDto> getSuggestions() {
        return suggestions != null ? suggestions : new ArrayList<SuggestedDto>();
    }

    public List<InvitableFriendDto> getInvitableSuggestions() {
        return invitableSuggestions != null ? invitableSuggestions: new ArrayList<InvitableFriendDto>();
    }
}
