/*
 * Keeps the local state of Biggest Winner seasons. update fetches the active seasons from the
 * server, at most every five minutes unless a hard sync is asked for, and replaces all stored
 * seasons with them. When the server reports pending prize claims, it also claims them, credits
 * the inventory and stores the prize summaries for later display. Between syncs it listens for
 * GameUpdatedEvent and adds a finished game's season progress locally, counting each game at most
 * once per successful sync. BiggestWinnerUpdatedEvent or BiggestWinnerResultsUpdatedEvent is
 * posted after each change.
 */
package com.renvifen.core.biggestwinner;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.biggestwinner.api.BiggestWinnerClaimPostRequest;
import com.renvifen.core.biggestwinner.api.BiggestWinnerClaimPostResponse;
import com.renvifen.core.biggestwinner.api.BiggestWinnerLeaderboardGetRequest;
import com.renvifen.core.biggestwinner.api.BiggestWinnerLeaderboardGetResponse;
import com.renvifen.core.biggestwinner.api.BiggestWinnerSeasonsGetRequest;
import com.renvifen.core.biggestwinner.api.BiggestWinnerSeasonsGetResponse;
import com.renvifen.core.biggestwinner.interfaces.BiggestWinnerClaimListener;
import com.renvifen.core.biggestwinner.models.Prize;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.SeasonResultSummary;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameUpdatedEvent;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.util.Preferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class BiggestWinnerManager {

    /**
     * Minimum gap between non-forced syncs, five minutes in milliseconds.
     */
    private static final long UPDATE_FREQUENCY = TimeUnit.MINUTES.toMillis(5);
    /**
     * One grouping formatter, shared by all leaderboard handlers, that each entry uses in
     * process().
     */
    private static final DecimalFormat formatter = new DecimalFormat();
    static {
        formatter.setGroupingUsed(true);
    }

    /**
     * Time the last season request was sent, not when it succeeded. Null until the first sync or
     * the first call to getLastUpdated.
     */
    private Date lastUpdated;
    /**
     * Ids of games whose progress was already added locally. Cleared when fresh server data
     * arrives, so a game is never added on top of the server's own count.
     */
    private Set<String> gameEndsSinceLastUpdate;

    public BiggestWinnerManager(){
        Application.getEventBus().register(this);
        gameEndsSinceLastUpdate = new HashSet<String>();
    }

    public void fetchLeaderboardEntries(String seasonId, LeaderboardType type, final long startRank, long endRank,
                                        final LeaderboardListener listener) {

        // An inverted range fails at once without a request. An equal start and end is still sent.
        if(endRank < startRank) listener.onFailure();
        else {

            BiggestWinnerLeaderboardGetRequest request = new BiggestWinnerLeaderboardGetRequest(seasonId, startRank, endRank, type);

            APIAsyncClient.run(request.toAPIRequest(), getLeaderboardEntriesHandler(listener));
        }
    }

    public void fetchNearbyLeaderboardEntries(String seasonId, LeaderboardType type, final LeaderboardListener aroundUserListener) {

        // Selects entries by the stored user id instead of a rank range, and reuses the same
        // handler.
        BiggestWinnerLeaderboardGetRequest request = new BiggestWinnerLeaderboardGetRequest(seasonId, Preferences.getInstance().getUserId(), type);
        APIAsyncClient.run(request.toAPIRequest(), getLeaderboardEntriesHandler(aroundUserListener));
    }

    public void claim(final BiggestWinnerClaimListener listener) {

        APIAsyncClient.run(new BiggestWinnerClaimPostRequest(), new TypedAsyncHttpResponseHandler<BiggestWinnerClaimPostResponse>(new TypeToken<APIResponse<BiggestWinnerClaimPostResponse>>(){}) {
            @Override
            public void onSuccess(int s, APIResponse<BiggestWinnerClaimPostResponse> response) {

                // Every tier prize and rank prize is credited to the inventory locally before the
                // listener hears of the claim.
                List<SeasonResultSummary> summaries = response.getData().getSeasonResultSummaries();

                for(SeasonResultSummary summary : summaries){

                    // A summary can hold both a tier and a rank prize, and both are credited.
                    if(summary.getTierAchieved() != null){
                        for(Prize prize : summary.getTierAchieved().getPrizes()){
                            InventoryManager.adjust(prize.getCommodityKey(), prize.getQuantity());
                        }
                    }

                    if(summary.getRankPrize() != null){
                        for(Prize prize : summary.getRankPrize().getPrizes()){
                            InventoryManager.adjust(prize.getCommodityKey(), prize.getQuantity());
                        }
                    }
                }

                listener.onSuccess(summaries);
            }

            @Override
            public void onFailure(APIResponse<BiggestWinnerClaimPostResponse> content) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailure();
            }
        });
    }

    /**
     * Reports the ranks of the first and last entries returned, for example 11 and 20 for entries
     * ranked 11 to 20, or -1 for both when the list is empty.
     */
    private static TypedAsyncHttpResponseHandler getLeaderboardEntriesHandler(final LeaderboardListener listener) {
        return new TypedAsyncHttpResponseHandler<BiggestWinnerLeaderboardGetResponse>(new TypeToken<APIResponse<BiggestWinnerLeaderboardGetResponse>>(){}) {
            @Override
            public void onSuccess(int s, APIResponse<BiggestWinnerLeaderboardGetResponse> response) {
                BiggestWinnerLeaderboardGetResponse data = response.getData();

                List<LeaderboardEntry> entries = data.getLeaderboard();

                for(LeaderboardEntry entry : entries){
                    // Each entry is formatted with the shared formatter before being passed on.
                    entry.process(formatter);
                }

                long startRank = -1;
                long endRank = -1;
                if(!entries.isEmpty()) {
                    startRank = entries.get(0).getRank();
                    endRank = entries.get(entries.size() - 1).getRank();
                }

                listener.onSuccess(response.getData().getLeaderboard(), startRank, endRank,
                        response.getData().getTotalEntries());
            }

            @Override
            public void onFailure(APIResponse<BiggestWinnerLeaderboardGetResponse> content) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailure();
            }
        };
    }

    public void update(boolean hardSync) {
        // Without credentials nothing is sent and lastUpdated is left alone, so the next call
        // tries again.
        if(!Preferences.haveCredentials()){
            Timber.d("Skipping biggest winner fetch without credentials");
        } else if(hardSync || needsUpdate()) {
            // The request is asynchronous, so lastUpdated is set whether or not it later succeeds.
            // After a failure, the next non-forced sync waits the full interval.
            update();
            lastUpdated = new Date();
        }
    }

    private boolean needsUpdate() {
        // For example, a sync four minutes ago returns false and one five minutes ago returns
        // true.
        return lastUpdated == null || (new Date().getTime() - lastUpdated.getTime() >= UPDATE_FREQUENCY);
    }

    private void update(){

        BiggestWinnerSeasonsGetRequest request = new BiggestWinnerSeasonsGetRequest();

        APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<BiggestWinnerSeasonsGetResponse>(
                new TypeToken<APIResponse<BiggestWinnerSeasonsGetResponse>>(){}.getType()){

            @Override
            public void onSuccess(int statusCode, APIResponse<BiggestWinnerSeasonsGetResponse> content) {
                // Cleared before saving, so locally counted games are replaced by the server's
                // figures.
                gameEndsSinceLastUpdate.clear();

                // The claim runs as a separate request. The seasons are saved without waiting for
                // it.
                if(content.getData().isPendingPrizeClaims()){
                    claim(getClaimListener());
                }

                save(content.getData().getActiveSeasons());
                postUpdated();
            }

            @Override
            public void onFailure(APIResponse<BiggestWinnerSeasonsGetResponse> content) {
                // Failures and errors fall through to the no-op defaults, so stored seasons stay
                // as they were.
                super.onFailure(content);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        });
    }

    private BiggestWinnerClaimListener getClaimListener() {
        return new BiggestWinnerClaimListener() {
            @Override
            public void onSuccess(List<SeasonResultSummary> summaries) {
                saveResultSummaries(summaries);
                postResultsUpdated();
            }

            // A failed claim is ignored and nothing is stored.
            @Override
            public void onFailure() {

            }
        };
    }

    private void postResultsUpdated() {
        Application.getEventBus().post(new BiggestWinnerResultsUpdatedEvent());
    }

    private void saveResultSummaries(List<SeasonResultSummary> summaries) {
        for(SeasonResultSummary summary : summaries){
            // Only summaries that carry a prize are kept, keyed by season id, for
            // showResultsIfShould.
            if (summary.getRankPrize() != null || summary.getTierAchieved() != null) {
                Application.getStorage().put(summary.getSeasonId(), summary);
            }
        }
    }

    /**
     * Stored summaries stay pending until clearPendingResults is called.
     */
    public List<SeasonResultSummary> getPendingResults() {
        return Application.getStorage().getAll(SeasonResultSummary.class);
    }

    public void clearPendingResults() {
        Application.getStorage().clearData(SeasonResultSummary.class);
    }

    private void postUpdated() {
        Application.getEventBus().post(new BiggestWinnerUpdatedEvent());
    }

    private void save(final List<SeasonAndProgress> seasons) {
        // Cleared first, so seasons the server no longer lists disappear.
        Application.getStorage().clearData(SeasonAndProgress.class);
        for(SeasonAndProgress season : seasons){
            save(season);
        }
    }

    private void save(final SeasonAndProgress season) {
        Application.getStorage().put(season.getSeason().getSeasonId(), season);
    }

    public List<SeasonAndProgress> getActiveSeasons() {
        return Application.getStorage().getAll(SeasonAndProgress.class);
    }

    public List<SeasonAndProgress> getCurrentSeasons() {
        return filter(getActiveSeasons(), new Predicate<SeasonAndProgress>() {

            private Date now = new Date();

            @Override
            public boolean apply(SeasonAndProgress seasonAndProgress) {
                // Strict bounds: a season is current only when now lies after its start and before
                // its end.
                return now.after(seasonAndProgress.getSeason().getStartDate())
                        && now.before(seasonAndProgress.getSeason().getEndDate());
            }
        });
    }

    public List<SeasonAndProgress> getUpcomingSeasons() {
        return filter(getActiveSeasons(), new Predicate<SeasonAndProgress>() {

            private Date now = new Date();

            @Override
            public boolean apply(SeasonAndProgress seasonAndProgress) {
                // Seasons that have already started are excluded.
                return seasonAndProgress.getSeason().getStartDate().after(now);
            }
        });
    }

    /**
     * A null list gives an empty result.
     */
    private <T> List<T> filter(List<T> list, Predicate<T> predicate) {
            List<T> filtered = new ArrayList<T>();
        if(list != null){
            for(T t : list){
                if(predicate.apply(t)) filtered.add(t);
            }
        }
        return filtered;
    }

    public SeasonAndProgress getSeason(String seasonId) {
        return Application.getStorage().get(seasonId, SeasonAndProgress.class);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(GameUpdatedEvent event) {
        DiceGame game = GameManager.getGame(event.gameId);
        // Games unknown to GameManager are ignored.
        if(game != null){
            boolean updated = false;
            for(SeasonAndProgress season : getActiveSeasons()){
                // The game's progress counts only if it is over, was not counted yet, ended after
                // the last sync, and both ended and began (accepted date, else created date)
                // within the season, with positive progress. Once counted, its id is recorded, so
                // only the first matching season in storage order receives it.
                if(game.isGameOver()
                        && !gameEndsSinceLastUpdate.contains(event.gameId)
                        && getLastUpdated().before(game.getGameOverDate())
                        && season.getSeason().occurredDuringSeason(game.getGameOverDate())
                        && season.getSeason().occurredDuringSeason(
                            game.getAcceptedDate() != null ? game.getAcceptedDate() : game.getCreatedDate()
                        )
                        && game.getSeasonProgress() > 0) {

                    gameEndsSinceLastUpdate.add(event.gameId);
                    incrementProgress(season, game.getSeasonProgress());
                    updated = true;
                }
            }
            if(updated) postUpdated();
        }
    }

    /**
     * Written back to storage, so getCurrentSeason and getSeason see the new total.
     */
    private void incrementProgress(SeasonAndProgress season, int seasonProgress) {
        season.setSeasonProgress(season.getSeasonProgress() + seasonProgress);
        save(season);
    }


    public Date getLastUpdated() {
        // Falls back to the epoch so comparisons never meet null, which makes any game-over date
        // count before the first sync. needsUpdate still returns true afterwards, because the
        // epoch is far in the past.
        if(lastUpdated == null) lastUpdated = new Date(0);
        return lastUpdated;
    }
}
