// Stand-in for Urban Airship's ActionRegistry: actions by name; "deep_link_action" is registered from the start.
package com.urbanairship.actions;

import java.util.HashMap;
import java.util.Map;

public class ActionRegistry {
    private static final ActionRegistry shared = new ActionRegistry();
    private final Map<String, Entry> entries = new HashMap<>();

    /**
     * Only the deep-link action is registered here; Urban Airship's registry starts with many more
     * default actions.
     */
    private ActionRegistry() {
        entries.put("deep_link_action", new Entry(new DeepLinkAction()));
    }

    public static ActionRegistry shared() {
        return shared;
    }

    public Entry getEntry(String name) {
        return entries.get(name);
    }

    public static class Entry {
        private Action defaultAction;

        Entry(Action defaultAction) {
            this.defaultAction = defaultAction;
        }

        public Action getDefaultAction() {
            return defaultAction;
        }

        public void setDefaultAction(Action action) {
            defaultAction = action;
        }
    }
}
