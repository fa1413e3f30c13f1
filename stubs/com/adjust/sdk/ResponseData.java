// Stand-in for Adjust's ResponseData: the outcome of one tracked session or event (always a success here).
package com.adjust.sdk;

public class ResponseData {
    private final String activityKind;
    private final String trackerName;

    ResponseData(String activityKind, String trackerName) {
        this.activityKind = activityKind;
        this.trackerName = trackerName;
    }

    public boolean wasSuccess() {
        return true;
    }

    public boolean willRetry() {
        return false;
    }

    public String getError() {
        return null;
    }

    public String getActivityKindString() {
        return activityKind;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public String getTrackerToken() {
        return null;
    }
}
