/*
 * Callback for a Facebook contacts load: the friend and invitable-friend lists on success,
 * otherwise a failure or invalid-token signal.
 */
package com.renvifen.core.social.facebook;

import com.renvifen.core.invite.api.v2.FriendDto;
import com.renvifen.core.invite.api.v2.InvitableFriendDto;

import java.util.List;

public interface FacebookContactListener {
	public void onFacebookContacts(List<FriendDto> friends, List<InvitableFriendDto> invitableFriends);
	public void onFailure();
	public void onInvalidToken();
}
