/*
 * Describes one accepted aid entry and exposes the sender as an FBContact. getName and
 * getPictureUrl pass through to the friend name and image, so the same object can fill a contact
 * row. The sender is identified by a Facebook user id when one is present and by an invite token
 * otherwise. No method in this class sets the fields.
 */
package com.renvifen.core.social.aid.api.dto;

import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.invite.api.v2.FBContact;

public class AcceptedDto implements FBContact
{
	private static final String TAG = AcceptedDto.class.getCanonicalName();

    private int type;
    private String friendFacebookUserId;
    private String friendName;
    private String friendImage;
    private CommodityKey commodityKey;
    private String commodityNameFormatted;
    private int commodityQuantity;
    private String facebookRequestId;
    private String friendFacebookInviteToken;

    public int getType() {
        return type;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendImage() {
        return friendImage;
    }

    public CommodityKey getCommodityKey() {
        return commodityKey;
    }

    public String getCommodityNameFormatted() {
        return commodityNameFormatted;
    }

    public int getCommodityQuantity() {
        return commodityQuantity;
    }

    @Override
    public String getName() {
        return getFriendName();
    }

    @Override
    public String getPictureUrl() {
        return getFriendImage();
    }

    public String getFacebookRequestId() {
        return facebookRequestId;
    }

    @Override
    public String getFacebookIdOrToken() {
        // The user id wins whenever it is non-null; the token is used only as a fallback, and if
        // both are null the result is null.
        return friendFacebookUserId != null ? friendFacebookUserId : friendFacebookInviteToken;
    }

    /**
     * This matches the choice above: true exactly when getFacebookIdOrToken returns the user id
     * rather than the token.
     */
    public boolean isExistingUser() {
        return friendFacebookUserId != null;
    }
}
