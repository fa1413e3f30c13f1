/*
 * Builds the POST that uploads a picture file for a user to /v2/users/{id}/picture. That path has
 * no trailing slash, and the request is routed with the USERS affinity.
 */
package com.renvifen.core.settings.api;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;

import java.io.File;
import java.util.Locale;

/**
 * Uploads an image file as the user's picture.
 */
public class UserSetPictureRequest extends APIRequestWrapper {

    private final long userId;
    private final File picture;

    public UserSetPictureRequest(long userId, File picture) {
        this.userId = userId;
        this.picture = picture;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, String.format(Locale.US, "/v2/users/%d/picture", userId));
        // The file is attached to the request rather than serialized as a body object, and it is
        // passed on exactly as held.
        apiRequest.setFile(picture);
        apiRequest.setServerAffinity(ServerAffinity.USERS);
        return apiRequest;
    }
}
