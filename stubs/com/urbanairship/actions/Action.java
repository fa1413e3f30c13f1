// Stand-in for Urban Airship's Action: something a push or a page can ask the app to do.
package com.urbanairship.actions;

public abstract class Action {
    public abstract ActionResult perform(String actionName, ActionArguments arguments);
}
