/*
 * Link action for the achievements screen: its intent is built from "achievements.VIEW" with a
 * pageIndex extra of 1, and toIntent does not read the options.
 */
package com.renvifen.core.achievements;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class AchievementsLink extends LinkAction {
    public AchievementsLink(Action action, Map<String, String> options) { super(action, options); }

    @Override
    public Intent toIntent() {
        // Index 1 is where AwardsTabbedFragment places AchievementsFragment, and that fragment
        // reads the same "pageIndex" key in onBundle.
        return new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 1);
    }
}
