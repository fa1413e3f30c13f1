// Stand-in for Urban Airship's ActionArguments: the value an action runs with.
package com.urbanairship.actions;

public class ActionArguments {
    private final Object value;

    public ActionArguments(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
