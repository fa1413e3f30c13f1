// Stand-in for Urban Airship's ActionService: runs an actions payload, a JSON object of action name to
// value, with the registered actions, on the calling thread.
package com.urbanairship.actions;

import android.content.Context;
import android.util.Log;

import com.urbanairship.push.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class ActionService {
    /**
     * This stub never uses context or message, and drops each action's result.
     */
    public static void runActionsPayload(Context context, String actionsPayload, Situation situation, PushMessage message) {
        if (actionsPayload == null) {
            return;
        }
        try {
            JSONObject actions = new JSONObject(actionsPayload);
            for (Iterator<String> names = actions.keys(); names.hasNext(); ) {
                String name = names.next();
                ActionRegistry.Entry entry = ActionRegistry.shared().getEntry(name);
                if (entry != null && entry.getDefaultAction() != null) {
                    Object value = actions.get(name);
                    entry.getDefaultAction().perform(name, new ActionArguments(value == JSONObject.NULL ? null : value));
                } else {
                    Log.w("ActionService", "No action registered for " + name + " (" + situation + ")");
                }
            }
        } catch (JSONException e) {
            Log.e("ActionService", "Invalid actions payload: " + actionsPayload, e);
        }
    }
}
