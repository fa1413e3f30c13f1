// Stand-in for Urban Airship's Situation: why an action runs.
package com.urbanairship.actions;

public enum Situation {
    MANUAL_INVOCATION, PUSH_RECEIVED, WEB_VIEW_INVOCATION
}
