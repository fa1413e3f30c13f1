/*
 * Link action that ignores its parameters and always builds the "achievements.VIEW" intent with a
 * pageIndex extra of 2.
 */
package com.renvifen.core.vanity;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class VanityDiceLink extends LinkAction {
    public VanityDiceLink(Action action, Map<String, String> params) {
        super(action, params);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 2);
    }
}
