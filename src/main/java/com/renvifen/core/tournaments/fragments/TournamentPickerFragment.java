/*
 * Shows two picker entries, one for daily and one for premium tournaments, each filled with the
 * current tournament of its type or, if that is missing or closed to entry, the next enterable
 * one. onRootCreated binds the entries to their types, registers on the event bus, asks
 * Tournaments to update and fills the entries at once. Each TournamentsUpdatedEvent refills them.
 * The registration is paired with the unregister call in onDestroyView.
 */
package com.renvifen.core.tournaments.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.controller.TournamentsUpdatedEvent;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.views.TournamentPickerEntry;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.yahtzee.R;

public class TournamentPickerFragment extends BaseFragment {


    private TournamentPickerEntry regular;
    private TournamentPickerEntry premium;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout params are not applied here.
        return inflater.inflate(R.layout.fragment_tournament_picker,null);


    }

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        regular = (TournamentPickerEntry) view.findViewById(R.id.regular);
        premium = (TournamentPickerEntry) view.findViewById(R.id.premium);

        regular.setType(Enums.TournamentType.DAILY);
        premium.setType(Enums.TournamentType.PREMIUM);

        Application.getEventBus().register(this);
        // setTournaments runs straight after the update request, so the entries show what
        // Tournaments already has without waiting for an update event.
        Tournaments.update(false);
        setTournaments();
    }

    @Override
    public void onDestroyView() {
        Application.getEventBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * Reached through the event bus registration made in onRootCreated, for each tournaments
     * update.
     */
    public void onEventMainThread(TournamentsUpdatedEvent e) {
        setTournaments();
    }

    private void setTournaments() {

        TournamentDto regular = Tournaments.getCurrentTournament(Enums.TournamentType.DAILY);
        // The fallback result may itself be null, and it is passed on to the entry as is.
        if ((regular == null || !regular.isEnterable()))
            regular = Tournaments.getNextEnterableTournament(Enums.TournamentType.DAILY);

        TournamentDto prem = Tournaments.getCurrentTournament(Enums.TournamentType.PREMIUM);
        if ((prem == null || !prem.isEnterable()))
            prem = Tournaments.getNextEnterableTournament(Enums.TournamentType.PREMIUM);

        // "this." is needed because the local variable regular shadows the field.
        this.regular.setTournament(regular);
        premium.setTournament(prem);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns to this screen, not only on first creation.
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.TOURNAMENTS));
    }

}
