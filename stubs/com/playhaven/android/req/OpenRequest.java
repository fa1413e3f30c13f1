// Stand-in for PlayHaven's OpenRequest, which reports an app open: there is no server to tell.
package com.playhaven.android.req;

import android.content.Context;

public class OpenRequest {
    public void send(Context context) {
    }
}
