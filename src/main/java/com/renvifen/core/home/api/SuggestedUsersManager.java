/*
 * Serves suggested users from local storage and refreshes them from the API when there has been no
 * successful refresh in the last 12 hours. The fetch reports back through callbacks, so the
 * storage read right after it may not yet reflect the response. A successful response replaces all
 * stored suggestions and stamps lastUpdate. When tournaments are enabled, an enterable daily
 * tournament with free entry is put first. getNextSuggestion steps through the same list and wraps
 * around.
 */
package com.renvifen.core.home.api;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.suggestions.SuggestedUsersRequest;
import com.renvifen.core.suggestions.UserSuggestionType;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class SuggestedUsersManager {

    /**
     * Shared static time of the last successful fetch. Only onSuccess sets it, so it stays null
     * after failures and errors, and each later call fetches again.
     */
    private static Date lastUpdate;

    public static List<SuggestedUser> getSuggestedUsers() {
        List<SuggestedUser> suggestions;
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping suggested users fetch without credentials");
            // Without credentials, no fetch is made and no tournament entry is added; the list is
            // empty.
            suggestions = new ArrayList<SuggestedUser>();
        } else {
            // 12 * 60 * 60 * 1000 = 43,200,000 ms, which is 12 hours.
            if (lastUpdate == null || lastUpdate.getTime() < new Date().getTime() - 12 * 60 * 60 * 1000) {
                fetchSuggestions();
            }

            suggestions = Application.getStorage().getAll(SuggestedUser.class);
            if (Tournaments.tournamentsEnabled()) {
                TournamentDto tournament = Tournaments.getCurrentTournament(Enums.TournamentType.DAILY);
                if (tournament != null && tournament.hasFreeEntry() && tournament.isEnterable()) {
                    // The tournament goes at index 0, ahead of all stored users.
                    suggestions.add(0, SuggestedUser.fromTournament(tournament));
                }
            }
        }
        return suggestions;
    }

    private static void fetchSuggestions() {
        SuggestedUsersRequest request = new SuggestedUsersRequest(UserSuggestionType.DEFAULT);
        APIAsyncClient.run(request.toAPIRequest(), new TypedAsyncHttpResponseHandler<ArrayList<SuggestedUser>>(new TypeToken<APIResponse<ArrayList<SuggestedUser>>>(){}){
            @Override
            public void onSuccess(int status, APIResponse<ArrayList<SuggestedUser>> content) {
                // Stored suggestions are cleared first, so users missing from the response
                // disappear; each user is then stored under its id.
                Application.getStorage().clearData(SuggestedUser.class);
                for (SuggestedUser user : content.getData()) {
                    Application.getStorage().put(user.getId(), user);
                }
                lastUpdate = new Date();
            }

            @Override
            public void onFailure(APIResponse<ArrayList<SuggestedUser>> response) {

            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    public static SuggestedUser getNextSuggestion(SuggestedUser suggestedUser) {
        List<SuggestedUser> suggestions = SuggestedUsersManager.getSuggestedUsers();
        // Calling getSuggestedUsers here can start a fetch.
        if (suggestions.isEmpty()) {
            return null;
        }
        int index = suggestions.indexOf(suggestedUser);
        // The last element wraps to 0, and an unknown user (indexOf gives -1) becomes 0 after the
        // increment. With three entries, indexes 0 → 1, 1 → 2 and 2 → 0.
        if (index >= suggestions.size() - 1) {
            index = 0;
        } else {
            index++;
        }
        return suggestions.get(index);

    }
}
