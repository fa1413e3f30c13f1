// Stand-in for Adjust's OnFinishedListener: told when a session or event has been tracked.
package com.adjust.sdk;

public interface OnFinishedListener {
    void onFinishedTracking(ResponseData responseData);
}
