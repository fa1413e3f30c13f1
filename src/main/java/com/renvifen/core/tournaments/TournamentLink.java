package com.renvifen.core.tournaments;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.dispatch.Action;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

/**
 * Link that enters the current daily tournament.
 * This link will update tournaments if the current is not known (i.e. latest tournament data was null).
 */
public class TournamentLink extends LinkAction
{
    public TournamentLink(Action action, Map<String, String> parameters)
    {
        super(action, parameters);
    }

    @Override
    public Intent toIntent()
    {
        return new Intents.Builder("tournamentV2Tabbed.VIEW").toIntent();
    }

    @Override
    public boolean prefersRedirect()
    {
        return false;
    }

    /**
     * If the daily tournament is not yet known, this forces a refresh that skips the five-minute
     * throttle. It does not enter anything on this call.
     */
    @Override
    public void execute(BaseActivity start)
    {
        TournamentDto t = Tournaments.getCurrentTournament(Enums.TournamentType.DAILY);
        if(null ==  t) {
            Tournaments.update(true);
        } else {
            // Entry is tagged with the TournamentPromo start context.
            Tournaments.enterTournament(Enums.TournamentType.DAILY, start, Enums.StartContext.TournamentPromo);
        }
    }
}
