/*
 * A link action that opens the tabbed tournament view by building an intent for the
 * "tournamentV2Tabbed.VIEW" action name. It ignores its action and parameters beyond passing them
 * to LinkAction.
 */
package com.renvifen.core.tournaments;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

/**
 * Link that opens the tabbed tournament landing view.
 */
public class TournamentLandingLink extends LinkAction
{
    public TournamentLandingLink(Action action, Map<String, String> parameters) {
        super(action, parameters);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("tournamentV2Tabbed.VIEW").toIntent();
    }
}
