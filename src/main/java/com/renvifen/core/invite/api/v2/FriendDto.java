package com.renvifen.core.invite.api.v2;

import com.renvifen.core.invite.contacts.WBContact;

import java.io.Serializable;

/**
 * A Facebook friend who plays: a player id to start a game with, and the Facebook id to invite.
 */
public class FriendDto implements FBContact, WBContact, Serializable {

    private long id;
    private String name;
    private String facebookUserId;
    private String pictureMedium;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPictureUrl() {
        return pictureMedium;
    }

    @Override
    public long getRenviFenId() {
        return id;
    }

    @Override
    public String getFacebookIdOrToken() {
        return facebookUserId;
    }
}
