/*
 * Turns a stats link into an Intent built from only the "stats.VIEW" action string; toIntent reads
 * neither the action nor the resource map.
 */
package com.renvifen.core.stats;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class StatsLink extends LinkAction {
    public StatsLink(Action action, Map<String, String> resources) {
        super(action, resources);
    }
    @Override
    public Intent toIntent() {
        return new Intents.Builder("stats.VIEW").toIntent();
    }
}
