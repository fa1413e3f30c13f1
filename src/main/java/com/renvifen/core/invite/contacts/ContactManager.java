/*
 * Delivers the user's Facebook friend and invitable-friend lists to a FacebookContactListener,
 * either from a cached response in app storage or from an asynchronous API call. The cached copy
 * under the "facebook-contacts" key is used only when fetchFromApi is false and its fetch date is
 * under 30 minutes old. Otherwise a friend-list request for the current user id is sent. The
 * response handler stamps the result with the current date, stores it under the same key and then
 * notifies the listener, so the next call can reuse it.
 */
package com.renvifen.core.invite.contacts;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.invite.api.v2.FriendListRequest;
import com.renvifen.core.invite.api.v2.FriendListResponse;
import com.renvifen.core.social.facebook.FacebookContactListener;
import com.renvifen.core.util.Preferences;

import java.util.Date;

/**
 * High-level wrapper for consumption of raw contact sources
 */
public class ContactManager {

    public static void fetchFacebookContacts(final FacebookContactListener listener, boolean fetchFromApi) {
        FriendListResponse storedFriends = Application.getStorage().get("facebook-contacts", FriendListResponse.class);
        // Passing true for fetchFromApi skips the cache even when a fresh copy exists.
        if (!fetchFromApi && storedFriends != null) {
            Date fetchDate = storedFriends.getFetchDate();
            // cached list stays valid for 30 minutes
            if (fetchDate != null && new Date().getTime() - fetchDate.getTime() < 1800000L) {
                listener.onFacebookContacts(storedFriends.getFriends(), storedFriends.getInvitableFriends());
                return;
            }
        }

        FriendListRequest request = new FriendListRequest(Preferences.getInstance().getUserId());
        APIAsyncClient.run(request.toAPIRequest(), getFacebookResponseHandler(listener));
    }

    private static TypedAsyncHttpResponseHandler getFacebookResponseHandler(final FacebookContactListener listener) {
        return new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, APIResponse<FriendListResponse> typedResponse) {
                FriendListResponse friendList = typedResponse.getData();
                // When the response has no data, nothing is stored and the listener gets no
                // callback.
                if (friendList != null) {
                    // Without this date the stored copy could never pass the age check in
                    // fetchFacebookContacts.
                    friendList.setFetchDate(new Date());
                    Application.getStorage().put("facebook-contacts", friendList);
                    listener.onFacebookContacts(friendList.getFriends(), friendList.getInvitableFriends());
                }
            }
            @Override
            public void onFailure(APIResponse<FriendListResponse> typedError) {
                // Error code 2005 is reported as an invalid token; any other API error, and any
                // thrown error in onError, is reported as a plain failure.
                if(typedError.getError() != null && typedError.getError().getCode() == 2005) {
                    listener.onInvalidToken();
                } else {
                    listener.onFailure();
                }
            }

            @Override
            public void onError(final Throwable e) {
                listener.onFailure();
            }
        };
    }
}
