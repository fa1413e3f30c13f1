/*
 * Wraps Facebook SDK graph requests and the requests dialog. Static calls fetch the user's albums
 * or one album's photos asynchronously and hand the parsed result, or a failure, to a
 * ThumbnailsListener. The instance, a lazily created singleton, implements Inviting by showing a
 * requests dialog; one invite overload passes the raw result bundle on, the other parses it into a
 * request id and recipient ids first.
 */
package com.renvifen.core.social.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.settings.thumbnails.ThumbnailsListener;
import com.renvifen.core.social.Inviting;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FacebookInvitingHelper implements Inviting {

    private static FacebookInvitingHelper sInstance = null;

    private FacebookInvitingHelper() {
    }

    /**
     * Created on the first call and reused after that.
     */
    public static FacebookInvitingHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookInvitingHelper();
        }
        return sInstance;
    }

    /**
     * A null listener is rejected up front, since results arrive only through it.
     */
    public static void getAlbums(final ThumbnailsListener albumsListener) {
        if (albumsListener == null) {
            throw new IllegalStateException("Get albums without listener is non-sense");
        }
        com.facebook.Request.Callback callback = new com.facebook.Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                // A missing response or graph object counts as failure; otherwise the albums are
                // built with the current session's access token.
                if (response == null || response.getGraphObject() == null) {
                    albumsListener.onFailed();
                    return;
                }
                albumsListener.onSuccess(FacebookAlbums.buildFacebookAlbums(response, FacebookHelper.getInstance().getSession().getAccessToken()));
            }
        };

        Request request = new Request(FacebookHelper.getInstance().getSession(), "me/albums", null, HttpMethod.GET, callback);
        request.executeAsync();
    }

    public static void getPictures(String albumId, final ThumbnailsListener thumbnailsListener) {
        if (thumbnailsListener == null) {
            throw new IllegalStateException("Get pictures without listener is non-sense");
        }
        com.facebook.Request.Callback callback = new com.facebook.Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response == null || response.getGraphObject() == null) {
                    thumbnailsListener.onFailed();
                    return;
                }
                thumbnailsListener.onSuccess(FacebookAlbums.buildAlbumOfPictures(response));
            }
        };
        // For example, albumId "123" gives the graph path "123/photos".
        String graphPath = String.format("%s/photos", albumId);
        Request request = new Request(FacebookHelper.getInstance().getSession(), graphPath, null, HttpMethod.GET, callback);
        request.executeAsync();
    }

    @Override
    public void invite(final Activity activity, final String to, final String message, final ParsedOnInviteSuccessListener successListener, OnInviteFailureListener failureListener) {
        invite(activity, to, message, new OnInviteSuccessListener() {
            @Override
            public void onInviteSuccess(Bundle values) {
                // The result bundle holds "request" plus one "to[i]" entry per recipient.
                String requestId = values.getString("request");
                Set<String> keys = values.keySet();
                // Every key except "request" is counted as a recipient: keys {request, to[0],
                // to[1]} give userNum 2, so to[0] and to[1] are read.
                int userNum = keys.size() - 1;
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < userNum; i++) {
                    String id = values.getString("to[" + i + "]");
                    list.add(id);
                }
                successListener.onInviteSuccess(requestId, list);
            }
        }, failureListener);
    }

    /**
     * Builds the requests dialog on the active session, addressed to the given recipients with the
     * given message, and shows it; the outcome arrives in the completion listener.
     */
    public void invite(final Activity activity, final String to, final String message, final OnInviteSuccessListener successListener, final OnInviteFailureListener failureListener) {
        Bundle bundle = new Bundle();
        bundle.putString("frictionless", "1");
        WebDialog dialog = new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), bundle)
                .setMessage(message)
                .setTo(to)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle value, FacebookException error) {
                        // The failure listener fires when the dialog was cancelled or returned no
                        // bundle; otherwise the bundle goes to the success listener.
                        if (error != null && error instanceof FacebookOperationCanceledException
                                || value == null) {
                            failureListener.onInviteFailure();
                            return;
                        }
                        successListener.onInviteSuccess(value);
                    }
                })
                .build();
        dialog.show();
    }

}
