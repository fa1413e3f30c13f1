// Stand-in for Urban Airship's ActionResult: what an action ended with (nothing, or an error).
package com.urbanairship.actions;

public class ActionResult {
    private final Exception exception;

    private ActionResult(Exception exception) {
        this.exception = exception;
    }

    public static ActionResult newEmptyResult() {
        return new ActionResult(null);
    }

    public static ActionResult newErrorResult(Exception exception) {
        return new ActionResult(exception);
    }

    @Override
    public String toString() {
        return exception == null ? "ActionResult: done" : "ActionResult: " + exception;
    }
}
