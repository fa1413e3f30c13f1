package com.renvifen.core.invite.api.v2;

import java.io.Serializable;

/**
 * A Facebook friend who does not play yet. Facebook names such a friend by an invite token rather
 * than a user id.
 */
public class InvitableFriendDto implements FBContact, Serializable {

    private String token;
    private String name;
    private String pictureUrl;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPictureUrl() {
        return pictureUrl;
    }

    @Override
    public String getFacebookIdOrToken() {
        return token;
    }
}
