package com.renvifen.core.invite.api.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This response object is used to give a list of friends to the caller.
 * It will list friends that are both playing or have not installed the app
 * - users and installable - invitable friends
 */
public class FriendListResponse implements Serializable {

    private List<FriendDto> friends;
    private List<InvitableFriendDto> invitableFriends;

    /**
     * Null until setFetchDate is called.
     */
    private Date fetchDate;

    /**
     * Never returns null. A missing list yields a fresh empty list, so adding to that list does
     * not change this response.
     */
    public List<FriendDto> getFriends() {
        return (null != friends) ? friends : new ArrayList<FriendDto>();
    }

    public List<InvitableFriendDto> getInvitableFriends() {
        return (null != invitableFriends) ? invitableFriends : new ArrayList<InvitableFriendDto>();
    }

    public Date getFetchDate() {
        return fetchDate;
    }

    public void setFetchDate(Date fetchDate) {
        this.fetchDate = fetchDate;
    }
}
