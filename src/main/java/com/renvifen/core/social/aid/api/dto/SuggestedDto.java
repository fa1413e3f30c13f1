/*
 * Describes one suggested contact and serves as both an FBContact and a WBContact. The picture URL
 * for contact rows is the medium-size image, and the numeric id backs both getId and
 * getRenviFenId. @KeepName keeps the class and member names unchanged by code shrinking.
 */
package com.renvifen.core.social.aid.api.dto;

import com.google.android.gms.common.annotation.KeepName;
import com.renvifen.core.invite.api.v2.FBContact;
import com.renvifen.core.invite.contacts.WBContact;

import java.util.Date;

@KeepName
public class SuggestedDto implements FBContact, WBContact
{
	private static final String TAG = SuggestedDto.class.getCanonicalName();

    private int type;
    private int id;
    private String pictureMedium;
    private Date lastLoginDate;
    private String name;
    private String facebookUserId;
    private String pictureLarge;
    private String displayName;
    private String pictureSmall;
    private boolean checked;

    /**
     * The int id is widened to long. getRenviFenId returns the same value.
     */
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPictureUrl() {
        // Contact rows always get the medium image; the small and large URLs are available through
        // their own getters.
        return getPictureMedium();
    }

    @Override
    public long getRenviFenId() {
        return id;
    }

    public String getPictureSmall() {
        return pictureSmall;
    }

    public String getPictureMedium() {
        return pictureMedium;
    }

    public String getPictureLarge() {
        return pictureLarge;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }

    public String getDisplayName()
	{
		return displayName;
	}

    public int getType()
	{
		return type;
	}

    public String getFacebookUserId()
	{
		return facebookUserId;
	}

	@Override
	public String getFacebookIdOrToken() {
		// Unlike AcceptedDto, there is no token fallback, so this returns null when the suggestion
		// has no Facebook user id.
		return facebookUserId;
	}
}
