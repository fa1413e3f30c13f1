/*
 * Keeps one TournamentController per tournament id and sends every per-tournament call to it.
 * update() pulls the current daily and premium tournaments from the API, stores each DTO in its
 * controller, preloads its promo and then posts TournamentsUpdatedEvent on the application event
 * bus. The lookup methods only read DTOs that controllers already hold, so they return null or an
 * empty result until an update or fetch has filled them. Tournament history is fetched on its own
 * and is not cached here.
 */
package com.renvifen.core.tournaments.controller;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.promo.PromoController;
import com.renvifen.core.promo.PromoMessage;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.tournaments.datasource.api.TournamentHistoryGetRequest;
import com.renvifen.core.tournaments.datasource.api.TournamentHistoryGetResponse;
import com.renvifen.core.tournaments.datasource.api.TournamentsGetRequest;
import com.renvifen.core.tournaments.datasource.api.TournamentsGetResponse;
import com.renvifen.core.tournaments.interfaces.TournamentGetListener;
import com.renvifen.core.tournaments.interfaces.TournamentHistoryListener;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class TournamentManager {

    /**
     * Keyed by tournament id and filled lazily by getController. Nothing here removes entries, so
     * controllers last as long as the manager does.
     */
    Map<String, TournamentController> controllers;

    public TournamentManager() {
        controllers = new HashMap<String, TournamentController>();
    }

    public TournamentDto getDto(final String tournamentId) {
        return getController(tournamentId).getDto();
    }

    public void enterTournament(final String tournamentId, final Activity activity, final Enums.StartContext startContext) {
        getController(tournamentId).enterTournament(activity, startContext);
    }

    /**
     * Without stored credentials no request is made and no event is posted, so subscribers to
     * TournamentsUpdatedEvent cannot count on one arriving.
     */
    public void update() {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping tournament update without credentials");
            return;
        }

        // Only these two type and subtype pairs are requested, so the type-based lookups below see
        // other tournaments only if a controller loaded them some other way.
        final TournamentsGetRequest request = new TournamentsGetRequest(Arrays.asList(
                new TournamentsGetRequest.TournamentRequestHolder(Enums.TournamentType.DAILY, Enums.TournamentSubType.STANDARD, 2),
                new TournamentsGetRequest.TournamentRequestHolder(Enums.TournamentType.PREMIUM, Enums.TournamentSubType.STANDARD, 2)
        ));
        APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<TournamentsGetResponse>
                (new TypeToken<com.renvifen.core.api.APIResponse<TournamentsGetResponse>>() {}.getType()) {

            @Override
            public void onSuccess(int statusCode, APIResponse<TournamentsGetResponse> content) {
                final TournamentsGetResponse response = content.getData();
                // A null payload still falls through to the event post, so subscribers are
                // notified even when nothing was stored.
                if (response != null) {
                    for (TournamentDto dto : response.getItems()) {
                        // isFinalized compares this local fetch time with the end date, so a DTO
                        // refreshed after its tournament ended reads as finalized.
                        dto.setLastUpdated(new Date());
                        getController(dto.getId()).setDto(dto);
                        cachePromo(dto);
                    }
                }

                Application.getEventBus().post(new TournamentsUpdatedEvent());
            }
        });
    }

    /**
     * Get-or-create: a missing id makes and registers a new controller, so each public delegate
     * works even for ids the server has not returned yet.
     */
    private TournamentController getController(final String tournamentId) {
        TournamentController controller = controllers.get(tournamentId);
        if (controller == null) {
            controller = new TournamentController(tournamentId);
            controllers.put(tournamentId, controller);
        }
        return controller;
    }

    /**
     * A promoId of 0 means there is nothing to load. The result is only logged and nothing is kept
     * here.
     */
    private void cachePromo(final TournamentDto dto) {
        if (dto.getPromoId() != 0) {
            PromoController.getPromo(dto.getPromoId(), new PromoController.PromoGetListener() {
                @Override
                public void onPromoLoaded(final PromoMessage promoMessage) {
                    Timber.d("loaded promo with PromoId: %d", promoMessage.getPromoId());
                }

                @Override
                public void onPromoFailed() {
                    Timber.e("failed to load promo with PromoId: %d", dto.getPromoId());
                }
            });
        }
    }

    public void fetchLeaderboardEntries(final String tournamentId, final LeaderboardType leaderboardType, final long offset, final long fetch_size,
                                        final LeaderboardListener leaderboardListener, final LeaderboardListener inviteListener) {
        getController(tournamentId).fetchLeaderboardEntries(leaderboardType, offset, fetch_size, leaderboardListener, inviteListener);
    }

    public void fetchNearbyLeaderboardEntries(final String tournamentId, final LeaderboardType leaderboardType, final LeaderboardListener listener) {
        getController(tournamentId).fetchNearbyLeaderboardEntries(leaderboardType, listener);
    }

    public void fetchTournament(final String tournamentId, final TournamentGetListener listener) {
        getController(tournamentId).update(listener);
    }

    public void runPromo(final String tournamentId, final Activity activity) {
        getController(tournamentId).runPromo(activity);
    }

    /**
     * Returns the first enterable match in HashMap iteration order, which is unspecified, so when
     * several DTOs match the choice is arbitrary.
     */
    public TournamentDto getCurrentTournament(final Enums.TournamentType type) {
        for (Map.Entry<String, TournamentController> entry : controllers.entrySet()) {
            final TournamentDto dto = entry.getValue().getDto();
            if (dto != null && type.equals(dto.getType()) && dto.isEnterable()) {
                return dto;
            }
        }
        return null;
    }

    /**
     * Unlike getCurrentTournament, this ignores isEnterable and chooses by start time: after an
     * ascending sort, the first tournament that starts strictly after now wins. Example: with
     * starts at 09:00, 12:00 and 15:00 and now at 10:30, it returns 12:00. If all have started, it
     * returns null.
     */
    public TournamentDto getNextEnterableTournament(final Enums.TournamentType type) {
        final List<TournamentDto> tournaments = getTournamentsOfType(type);

        Collections.sort(tournaments, new Comparator<TournamentDto>() {
            @Override
            public int compare(TournamentDto o1, TournamentDto o2) {
                return o1.getStart().compareTo(o2.getStart());
            }
        });
        final Date now = new Date();
        for (TournamentDto tournament : tournaments) {
            if (tournament.getStart().after(now)) {
                return tournament;
            }
        }
        return null;
    }

    private List<TournamentDto> getTournamentsOfType(final Enums.TournamentType type) {
        List<TournamentDto> list = new ArrayList<TournamentDto>();
        for (Map.Entry<String, TournamentController> entry : controllers.entrySet()) {
            final TournamentDto dto = entry.getValue().getDto();
            if (dto != null && type == dto.getType()) {
                list.add(dto);
            }
        }
        return list;
    }

    /**
     * The listener gets the history on success and an empty list on each failure path handled
     * here, so callers see a failed fetch as an empty history.
     */
    public void getTournamentHistory(final TournamentHistoryListener listener) {
        final TournamentHistoryGetRequest request = new TournamentHistoryGetRequest();
        APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<TournamentHistoryGetResponse>
                (new TypeToken<com.renvifen.core.api.APIResponse<TournamentHistoryGetResponse>>() {}) {

            @Override
            public void onSuccess(int statusCode, APIResponse<TournamentHistoryGetResponse> content) {
                // A missing envelope or missing data is routed to onFailure rather than reaching
                // the listener as null.
                if (content == null) {
                    onFailure(null);
                    return;
                }
                final TournamentHistoryGetResponse res = content.getData();
                if (res == null) {
                    onFailure(content);
                } else {
                    listener.onReceive(res.getHistory());
                }
            }

            @Override
            public void onFailure(APIResponse<TournamentHistoryGetResponse> error) {
                listener.onReceive(new ArrayList<TournamentHistoryDto>());
            }

            @Override
            public void onError(Throwable e) {
                onFailure(null);
            }
        });
    }

    public void invite(String tournamentId, List<Long> friendPids) {
        this.getController(tournamentId).invite(friendPids);
    }
}
