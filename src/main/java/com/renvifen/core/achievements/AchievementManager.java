/*
 * Keeps a cached copy of the user's achievement progress and the full achievement list, and
 * derives levels, active goals and displayable achievements from it. populateFromServer sends two
 * requests: one for progress, handled by achievementResponseHandler, and one for the full list,
 * handled by achievementManifestResponseHandler. Gameplay reports metric quantities through track,
 * which advances matching achievements locally and sends cross-game progress to the server.
 * recordAchievementCompletion credits rewards locally and posts the completion. Replies to the
 * progress, completion and progress-post requests all go to the same handler, which replaces the
 * cache each time. Changes are announced as AchievementEvent posts on the application event bus.
 */
package com.renvifen.core.achievements;

import android.util.SparseIntArray;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.achievements.datasource.AchievementFilterBuilder;
import com.renvifen.core.achievements.datasource.AchievementLeaderboardGetRequest;
import com.renvifen.core.achievements.datasource.AchievementLeaderboardGetResponse;
import com.renvifen.core.achievements.datasource.AchievementRewardDto;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.achievements.datasource.LevelAchievementMetadataDto;
import com.renvifen.core.achievements.datasource.V4AchievementCompletePostRequestDto;
import com.renvifen.core.achievements.datasource.V4AchievementGetRequestDto;
import com.renvifen.core.achievements.datasource.V4AchievementManifestResponseDto;
import com.renvifen.core.achievements.datasource.V4AchievementProgressPostRequestDto;
import com.renvifen.core.achievements.datasource.V4AchievementResponseDto;
import com.renvifen.core.achievements.datasource.V4AchievementUserProgress;
import com.renvifen.core.achievements.datasource.V4AchievementsManifestGetRequest;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.core.vanity.VanityItem;
import com.renvifen.core.vanity.VanityItemManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

@SuppressWarnings("PMD.GodClass")
public class AchievementManager {

    private static final String TAG = AchievementManager.class.getCanonicalName();


    /**
     * Lazily created singleton; getInstance does not synchronize, so it assumes calls from a
     * single thread.
     */
    private static AchievementManager instance;
    /**
     * Static and shared with the leaderboard handlers, but it is only assigned when an
     * AchievementManager is constructed.
     */
    private static DecimalFormat formatter;

    /**
     * 30 minutes, which is 1,800,000 ms; update refetches once the cache is older than this.
     */
    public static final long CACHE_TIMEOUT = TimeUnit.MINUTES.toMillis(30);

    /**
     * Latest server reply; stays null until the first successful fetch, and every query below
     * filters it.
     */
    private V4AchievementResponseDto cache;
    /**
     * Epoch millis of the last successful progress reply; it stays 0 until the first success and
     * invalidate resets it to 0.
     */
    private long lastUpdate;

    /**
     * Blocks overlapping fetches; it is cleared by every outcome of achievementResponseHandler.
     */
    private boolean populateInProgress = false;

    /**
     * Full achievement list from the second fetch; it is replaced as a whole and never merged.
     */
    private List<AchievementWithProgressDto> allAchievements = new ArrayList<>();
    /**
     * Filled by the response handler when vanity-dice achievements become ready; the caller drains
     * it with clearQueuedUnlockedVanityDice.
     */
    private Set<VanityItem> queuedUnlockedVanityDice = new HashSet<>();

    /**
     * Metric name mapped to (game id mapped to running quantity) for per-game tracking; all access
     * goes through a lock on this map.
     */
    private final Map<String, HashMap<String, Integer>> metricByGame = new HashMap<>();

    /**
     * Instance field initializers run before this body, so both response handlers already exist
     * when populateFromServer starts its requests.
     */
    public AchievementManager() {
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);

        // With no stored credentials this returns at once and cache stays null until a later
        // update.
        populateFromServer();
    }

    /**
     * XP target of the first level achievement still Incomplete; gives 0 when there are no levels
     * or every level is done.
     */
    public int getXpForNextLevel() {
        AchievementWithProgressDto nextLevel = getNextLevel();
        return null != nextLevel ? nextLevel.getMetricQuantity() : 0;
    }

    /**
     * Scans every level achievement and keeps the metric quantity of the last one whose metadata
     * level equals getLevel(); gives 0 if none match.
     */
    public int getXpForCurrentLevel() {
        int level = getLevel();
        int xpForCurrentLevel = 0;
        for (AchievementWithProgressDto achievement : getLevelAchievements()) {
            LevelAchievementMetadataDto metadata = achievement.getMetadataAs(LevelAchievementMetadataDto.class);
            if (null != metadata && metadata.level == level) {
                xpForCurrentLevel = achievement.getMetricQuantity();
            }
        }
        return xpForCurrentLevel;
    }

    /**
     * Gives 1 when no level is reached yet or when the reached level has no metadata.
     */
    public int getLevel() {
        int levelInt;
        AchievementWithProgressDto currentLevel = getCurrentLevel();
        if (null != currentLevel) {
            LevelAchievementMetadataDto metadata = currentLevel.getMetadataAs(LevelAchievementMetadataDto.class);
            levelInt = null != metadata ? metadata.level : 1;
        } else {
            levelInt = 1;
        }
        return levelInt;
    }

    public List<AchievementWithProgressDto> getAllAchievements() {
        return allAchievements;
    }

    public Set<VanityItem> getQueuedUnlockedVanityDice() {
        return queuedUnlockedVanityDice;
    }

    public void clearQueuedUnlockedVanityDice() {
        queuedUnlockedVanityDice.clear();
    }

    /**
     * The first call builds the instance, and the constructor starts a fetch right away.
     */
    public static AchievementManager getInstance() {
        if (null == instance) {
            instance = new AchievementManager();
        }

        return instance;
    }

    /**
     * Fetches when forced, when nothing is cached yet, or when the cache is stale; for example,
     * with lastUpdate 31 minutes ago, 31 > 30 so a fetch starts.
     */
    public void update(boolean force) {
        if (cache == null || force) {
            populateFromServer();
        } else if (new Date().getTime() - lastUpdate > CACHE_TIMEOUT) {
            populateFromServer();
        }
    }

    /**
     * Treats a missing cache the same as a reply with no achievements.
     */
    public boolean isEmpty() {
        return null == cache
                || cache.getAchievements().size() == 0;
    }

    public void track(final ProgressDto progress) {

        List<AchievementWithProgressDto> activeAchievements = new ArrayList<>();
        // Active goals are at most three incomplete goals (see getActiveGoals).
        activeAchievements.addAll(getActiveGoals());

        // Meta achievements are only considered once the cache holds data.
        if (!isEmpty()) {
            activeAchievements.addAll(getMetaAchievements());
        }

        // Called once per report, before the loop, so every matching achievement sees the same
        // per-game total.
        int progressForThisGame = trackMetricProgressPerGame(progress);

        // Tracks whether a completion event went out, so the generic data-changed event is not
        // posted as well.
        boolean notificationSent = false;

        for (AchievementWithProgressDto achievement : activeAchievements) {
            boolean completed = false;

            // Matching compares the reported metric with the achievement metric after its prefix
            // is removed.
            if (achievement.getMetricWithoutPrefix().equals(progress.getMetric())) {


                // Per-game and untracked achievements are evaluated only on the client and are not
                // sent to the server here.
                if (achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.ClientTracksPerGame ||
                        achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.None) {

                    if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.INCREMENT) {
                        // INCREMENT sets progress to the running total for this game; for example,
                        // reports of 2 then 3 from the same game give 5.
                        completed = achievement.setProgress(progressForThisGame);
                    } else if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.SET) {
                        // SET takes the latest reported quantity as is.
                        completed = achievement.setProgress(progress.getQuantity());
                    }

                    // setProgress returns true when this update completes the achievement.
                    if (completed) {
                        notifyAchievementComplete(achievement);
                        // Drops this game's counter for the metric so that later reports from the
                        // same game start again from zero.
                        removeByGameMetric(progress);
                        notificationSent = true;
                    }

                } else if (achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.ClientTracksCrossGame) {


                    // Cross-game progress builds up on the achievement itself rather than in
                    // metricByGame.
                    if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.INCREMENT) {
                        achievement.addProgress(progress.getQuantity());
                    } else if (achievement.getIncrementMode() == Enums.AchievementIncrementMode.SET) {
                        achievement.setProgress(progress.getQuantity());
                    }

                    // Sends only this report's quantity, not the running total; the server's reply
                    // replaces the cache through achievementResponseHandler.
                    recordCrossGameProgress(achievement.getId(), progress.getQuantity());

                }

                else {
                    Timber.d("Not tracking metric %s for achievement %s with method %s", progress.getMetric(), achievement.getId(), achievement.getTrackingMethod().name());
                }

            }
        }

        // Posts an AchievementEvent built with no arguments, which leaves event at 0 and
        // achievement at null.
        if (!notificationSent) {
            notifyAchievementDataChanged();
        }

    }


    public ArrayList<AchievementWithProgressDto> getMetaAchievements() {
        return new AchievementFilterBuilder().setType(Enums.AchievementType.MetaAchievement).filter(cache);
    }

    public ArrayList<AchievementWithProgressDto> getLevelAchievements() {
        return new AchievementFilterBuilder().setType(Enums.AchievementType.Level).filter(cache);
    }

    public List<AchievementWithProgressDto> getDailyAchievements() {
        return new AchievementFilterBuilder().setScope(Enums.AchievementScope.Daily).filter(cache);
    }

    /**
     * A range with end before start fails at once through the listener and sends no request.
     */
    public static void fetchLeaderBoardEntries(LeaderboardType type, long start, long end, LeaderboardListener listener) {
        if (end < start) {
            listener.onFailure();
        } else {
            APIRequest request = new AchievementLeaderboardGetRequest(start, end, type).toAPIRequest();
            APIAsyncClient.run(request, getLeaderboardEntriesHandler(listener));
        }
    }

    /**
     * Asks for the entries around the stored user id rather than an explicit rank range.
     */
    public static void fetchNearbyLeaderboardEntries(LeaderboardType type, LeaderboardListener listener) {
        APIRequest request = new AchievementLeaderboardGetRequest(Preferences.getInstance().getUserId(), type).toAPIRequest();
        APIAsyncClient.run(request, getLeaderboardEntriesHandler(listener));
    }

    /**
     * Every entry is formatted with the shared static formatter before the listener gets the list;
     * both failure paths call the listener's onFailure with no details.
     */
    private static TypedAsyncHttpResponseHandler<AchievementLeaderboardGetResponse> getLeaderboardEntriesHandler(final LeaderboardListener listener) {
        return new TypedAsyncHttpResponseHandler<AchievementLeaderboardGetResponse>(new TypeToken<APIResponse<AchievementLeaderboardGetResponse>>() {}) {
            @Override
            public void onSuccess(int status, APIResponse<AchievementLeaderboardGetResponse> content) {
                AchievementLeaderboardGetResponse response = content.getData();
                final List<LeaderboardEntry> entries = response.getLeaderboard();
                for (LeaderboardEntry entry : entries) {
                    entry.process(formatter);
                }
                // Reports the ranks of the first and last entries as the range; an empty
                // leaderboard reports -1 for both.
                long start = -1, end = -1;
                if (!entries.isEmpty()) {
                    start = entries.get(0).getRank();
                    end = entries.get(entries.size() - 1).getRank();
                }
                listener.onSuccess(content.getData().getLeaderboard(), start, end, content.getData().getTotalEntries());
            }

            @Override
            public void onFailure(APIResponse<AchievementLeaderboardGetResponse> response) {
                listener.onFailure();
            }

            @Override
            public void onError(Throwable throwable) {
                listener.onFailure();
            }
        };
    }

    /**
     * Walks the level achievements in filter order and stops at the first Incomplete one, so it
     * returns the last level before that one. For example, Complete, Complete, Incomplete gives
     * the second. Any status other than Incomplete counts as reached. It returns null when the
     * first level is still Incomplete.
     */
    public AchievementWithProgressDto getCurrentLevel() {
        AchievementWithProgressDto currentLevel = null;
        for (AchievementWithProgressDto achievement : getLevelAchievements()) {
            if (achievement.getStatus() == Enums.AchievementStatus.Incomplete)
                break;
            currentLevel = achievement;
        }

        return currentLevel;
    }

    /**
     * Gives the first Incomplete level in filter order, or null when there are no levels or none
     * are Incomplete.
     */
    public AchievementWithProgressDto getNextLevel() {
        for (AchievementWithProgressDto achievement : getLevelAchievements()) {
            if (achievement.getStatus() == Enums.AchievementStatus.Incomplete) {
                return achievement;
            }
        }
        return null;
    }

    /**
     * Goals, levels and vanity-dice achievements are excluded here; the active goals are put back
     * at the front of the result instead.
     */
    public ArrayList<AchievementWithProgressDto> getShowableAchievements() {
        HashMap<String, AchievementWithProgressDto> current = new HashMap<>();
        ArrayList<AchievementWithProgressDto> all = getAllAchievementsInProgress();

        // The sort decides which achievement wins for each metric in the loop below.
        Collections.sort(all);

        for (AchievementWithProgressDto achievement : all) {
            Enums.AchievementType type = achievement.getType();

            if (type == Enums.AchievementType.Goal ||
                    type == Enums.AchievementType.Level ||
                    VanityItemManager.getInstance().isVanityDiceAwardingAchievement(achievement)) {
                continue;
            }

            // Keeps one achievement per bare metric. A kept achievement is replaced only while it
            // is Complete or Daily scope. For example, with the sorted order Complete A,
            // Incomplete B, Incomplete C, B replaces A and C is ignored.
            String bareMetric = achievement.getMetricWithoutPrefix();
            if (!current.containsKey(bareMetric)
                    || current.get(bareMetric).getStatus() == Enums.AchievementStatus.Complete
                    || current.get(bareMetric).getScope() == Enums.AchievementScope.Daily) {
                current.put(bareMetric, achievement);
            }
        }

        // Goals come first; the order of the per-metric values that follow is unspecified because
        // they come from a HashMap.
        ArrayList<AchievementWithProgressDto> toBeShown = new ArrayList<>();
        toBeShown.addAll(getActiveGoals());
        toBeShown.addAll(current.values());
        return toBeShown;
    }

    /**
     * Returns at most three incomplete, non-vanity goals, each with a different bare metric. At
     * most one of them is a daily goal, and it is picked first. When the cache has no such goals,
     * an empty list comes back.
     */
    public ArrayList<AchievementWithProgressDto> getActiveGoals() {
        HashMap<String, AchievementWithProgressDto> current = new HashMap<>();
        // The map is keyed by bare metric, so two goals on the same metric are never active
        // together.
        AchievementFilterBuilder goalFilter = new AchievementFilterBuilder().setType(Enums.AchievementType.Goal).setPredicate(new Predicate<AchievementWithProgressDto>() {
            @Override
            public boolean apply(AchievementWithProgressDto achievementWithProgressDto) {
                return !VanityItemManager.getInstance().isVanityDiceAwardingAchievement(achievementWithProgressDto);
            }
        });

        // This check uses the type and vanity predicate only; later calls narrow the same builder.
        if (!goalFilter.filter(cache).isEmpty()) {
            //Daily Goal
            AchievementFilterBuilder dailyFilter =
                    new AchievementFilterBuilder().setScope(Enums.AchievementScope.Daily)
                            .setStatus(Enums.AchievementStatus.Incomplete)
                            .setType(Enums.AchievementType.Goal);
            List<AchievementWithProgressDto> dailies = dailyFilter.filter(cache);

            if (dailies.isEmpty()) {
                Timber.d("No incomplete daily goals");
            }

            // The daily chosen is the first in sort order that is still Incomplete and whose
            // validTo is missing or in the future.
            Collections.sort(dailies);
            for (AchievementWithProgressDto achievement : dailies) {
                if (achievement.getStatus() == Enums.AchievementStatus.Incomplete
                        && (achievement.getValidTo() == null || achievement.getValidTo().after(new Date()))) {
                    current.put(achievement.getMetricWithoutPrefix(), achievement);
                    break;
                }
            }

            // Active Goals
            List<AchievementWithProgressDto> achievementList =
                    goalFilter.setScope(Enums.AchievementScope.Default)
                            .setStatus(Enums.AchievementStatus.Incomplete).filter(cache);

            // goalFilter was narrowed by the setScope and setStatus calls just above, so these are
            // the incomplete Default-scope non-vanity goals. Slots left after the daily goal are
            // filled in sort order.
            Collections.sort(achievementList);
            for (AchievementWithProgressDto achievement : achievementList) {
                // A goal whose metric is already taken, including by the daily goal, is skipped
                // rather than counted.
                if (current.size() < 3 && !current.containsKey(achievement.getMetricWithoutPrefix())) {
                    current.put(achievement.getMetricWithoutPrefix(), achievement);
                    if (current.size() == 3) {
                        break;
                    }
                }
            }

            // The result is re-sorted because HashMap values come back in no fixed order.
            ArrayList<AchievementWithProgressDto> list = new ArrayList<>();
            list.addAll(current.values());
            Collections.sort(list);
            return list;
        } else {
            Timber.d("No goals!");
            return new ArrayList<>();
        }
    }

    /**
     * An AchievementFilterBuilder with no criteria set, applied to the cache.
     */
    public ArrayList<AchievementWithProgressDto> getAllAchievementsInProgress() {
        return new AchievementFilterBuilder().filter(cache);
    }

    /**
     * Counts ReadyForCompletion entries among the achievements getShowableAchievements returns.
     */
    public int countReadyForCompletion() {
        int i = 0;
        for (AchievementWithProgressDto achievement : getShowableAchievements()) {
            if (achievement.getStatus() == Enums.AchievementStatus.ReadyForCompletion) {
                i++;
            }
        }
        return i;
    }

    /**
     * When the cache is present, readers and creditRewards share its progress object, so local
     * star updates are visible until the next reply replaces the cache.
     */
    public V4AchievementUserProgress getUserAchievements() {
        return cache == null ? new V4AchievementUserProgress() : cache.getUserAchievements();
    }

    public void recordAchievementCompletion(AchievementWithProgressDto achievement) {
        ArrayList<AchievementWithProgressDto> achievements = new ArrayList<>();
        achievements.add(achievement);
        recordAchievementCompletion(achievements);
    }

    /**
     * An empty list returns early: nothing is credited and no request is sent.
     */
    public void recordAchievementCompletion(List<AchievementWithProgressDto> achievements) {
        if (achievements.size() == 0)
            return;

        // Rewards are credited locally before the request; the reply then replaces the cache with
        // the server's counts.
        creditRewards(achievements);

        V4AchievementCompletePostRequestDto completeRequest = new V4AchievementCompletePostRequestDto(achievements);
        APIAsyncClient.run(completeRequest.toAPIRequest(),
                achievementResponseHandler);
    }

    /**
     * Star rewards raise both counters. For example, inventory 10 and earned 50 with two star
     * achievements of 5 and 3 become 18 and 58. Each entry in an achievement's reward list becomes
     * a separate inventory line item.
     */
    private void creditRewards(List<AchievementWithProgressDto> achievements) {
        int starsInInventory = getUserAchievements().getStarsInInventory();
        int totalStarsEarned = getUserAchievements().getTotalStarsEarned();

        for (AchievementWithProgressDto achievement : achievements) {
            if (achievement.getRewardCommodityKey() != null
                    && achievement.getRewardCommodityKey().equals(CommodityKey.Stars)) {
                starsInInventory += achievement.getRewardQuantity();
                totalStarsEarned += achievement.getRewardQuantity();
            }

            // This runs for every achievement, whether or not it also gave stars through its
            // reward commodity key.
            for (AchievementRewardDto reward : achievement.getAchievementRewards()) {
                InventoryLineItem item = new InventoryLineItem();
                item.setQuantity(reward.getQuantity());
                item.setCommodityKey(reward.getCommodityKey());

                InventoryManager.add(item);
            }

            logAchievementComplete(achievement);
        }


        // The totals are written back once, after the loop, to the progress object
        // getUserAchievements returns.
        getUserAchievements().setStarsInInventory(starsInInventory);
        getUserAchievements().setTotalStarsEarned(totalStarsEarned);


    }

    /**
     * Logs one analytics event for each completed achievement, plus a level-up event for level
     * achievements.
     */
    private void logAchievementComplete(AchievementWithProgressDto achievement) {

        StandardEvents.Achievement event = new StandardEvents.Achievement();
        event.achievementId = String.valueOf(achievement.getId());
        event.title = achievement.getTitle();
        event.metric = achievement.getMetric();
        event.requiredQuantity = achievement.getMetricQuantity();
        event.rewardCommodityKey = achievement.getRewardCommodityKey();
        event.rewardQuantity = achievement.getRewardQuantity();
        Application.getAnalytics().log(event);

        // The level is read from the singleton's cache as it stands now, and the event gets that
        // level and the one below it as strings.
        if (achievement.getType() == Enums.AchievementType.Level) {
            int level = AchievementManager.getInstance().getLevel();
            StandardEvents.LevelUp levelUp = new StandardEvents.LevelUp("" + level, "" + (level - 1));
            Application.getAnalytics().log(levelUp);
        }
    }

    /**
     * Sends a single-entry map of achievement id to quantity; a zero quantity sends nothing.
     */
    private void recordCrossGameProgress(int achievementId, int progressCount) {
        SparseIntArray progress = new SparseIntArray();
        if (progressCount != 0) {
            progress.put(achievementId, progressCount);
            V4AchievementProgressPostRequestDto progressRequest =
                    new V4AchievementProgressPostRequestDto(progress);
            APIAsyncClient.run(progressRequest.toAPIRequest(),
                    achievementResponseHandler);
        }
    }

    /**
     * Sends the progress request and the manifest request together; their replies arrive
     * independently.
     */
    private void populateFromServer() {

        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping achievement update without credentials");
            return;
        }


        // Skips while a fetch is pending, but a flag older than twice CACHE_TIMEOUT since the last
        // success (60 minutes) is treated as stuck and ignored. After invalidate, lastUpdate is 0,
        // so this guard never blocks.
        if (populateInProgress && new Date().getTime() - lastUpdate < CACHE_TIMEOUT * 2) {
            return;
        }

        populateInProgress = true;

        V4AchievementGetRequestDto request = new V4AchievementGetRequestDto();
        APIAsyncClient.run(request.toAPIRequest(), achievementResponseHandler);

        V4AchievementsManifestGetRequest v4AchievementsManifestGetRequest = new V4AchievementsManifestGetRequest();
        APIAsyncClient.run(v4AchievementsManifestGetRequest.toAPIRequest(), achievementManifestResponseHandler);
    }

    /**
     * Handles replies to the progress fetch, to completion posts and to cross-game progress posts,
     * so every one of them replaces the cache.
     */
    private AchievementResponseHandler achievementResponseHandler =
            new AchievementResponseHandler() {
                @Override
                public void onSuccess(int status,
                                      APIResponse<V4AchievementResponseDto> content) {

                    populateInProgress = false;

                    // The inventory is refreshed because completions credited on the server may
                    // have changed it.
                    InventoryManager.forceUpdate();

                    // Must run before the cache is replaced, so that it reads goals the client
                    // marked in the old cache.
                    AchievementFilterBuilder goalBuilder = new AchievementFilterBuilder().setType(Enums.AchievementType.Goal);
                    List<AchievementWithProgressDto> achievementsToPreserve = goalBuilder.setStatus(Enums.AchievementStatus.ClientMarkedReadyForCompletion).filter(cache);

                    cache = content.getData();

                    // Puts the client's mark back on goals the new reply still reports as
                    // Incomplete, so a reply that has not yet seen a local completion does not
                    // undo it. setStatus(null) reuses the same builder to list all goals in the
                    // new cache, which are then matched against the saved ones with FP.find.
                    if (!achievementsToPreserve.isEmpty()) {
                        List<AchievementWithProgressDto> newGoals = goalBuilder.setStatus(null).filter(cache);

                        for (AchievementWithProgressDto newGoal : newGoals) {

                            AchievementWithProgressDto match = FP.find(FP.CHARACTERISTIC_PREDICATE_FUNCTION.evaluate(newGoal), achievementsToPreserve);

                            if (match != null && newGoal.getStatus() == Enums.AchievementStatus.Incomplete) {
                                newGoal.setStatus(Enums.AchievementStatus.ClientMarkedReadyForCompletion);
                            }
                        }
                    }

                    // Only the first level found ReadyForCompletion gets a claimed event, even
                    // when several are ready.
                    AchievementFilterBuilder completedLevelsBuilder = new AchievementFilterBuilder();
                    List<AchievementWithProgressDto> completedLevels =
                            completedLevelsBuilder.setStatus(Enums.AchievementStatus.ReadyForCompletion).setType(Enums.AchievementType.Level).filter(cache);

                    if (null != completedLevels && !completedLevels.isEmpty()) {
                        notifyAchievementClaimed(completedLevels.get(0));
                    }

                    // Vanity-dice achievements that are ready are completed straight away without
                    // waiting for the user; the completion post's reply comes back to this same
                    // handler.
                    final AchievementFilterBuilder vanityDiceBuilder = new AchievementFilterBuilder();
                    List<AchievementWithProgressDto> newlyCompletedVanityDiceAchievements = vanityDiceBuilder.setStatus(
                            Enums.AchievementStatus.ReadyForCompletion)
                            .setPredicate(new Predicate<AchievementWithProgressDto>() {
                                @Override
                                public boolean apply(AchievementWithProgressDto achievementWithProgressDto) {
                                    return VanityItemManager.getInstance().isVanityDiceAwardingAchievement(achievementWithProgressDto);
                                }
                            }).filter(cache);

                    recordAchievementCompletion(newlyCompletedVanityDiceAchievements);

                    // Each completed vanity achievement queues a VanityItem built from its reward
                    // commodity key, for the caller to pick up later.
                    for (AchievementWithProgressDto achievementWithProgressDto : newlyCompletedVanityDiceAchievements) {
                        queuedUnlockedVanityDice.add(new VanityItem(achievementWithProgressDto.getRewardCommodityKey()));
                    }

                    // Set only after the cache and the queued items are updated, so the age check
                    // in update measures from a fully applied reply.
                    lastUpdate = new Date().getTime();

                    notifyAchievementDataChanged();
                }

                @Override
                public void onFailure(APIResponse<V4AchievementResponseDto> response) {
                    // Clearing the flag lets the next update fetch again; lastUpdate is not moved,
                    // so the stale check still passes.
                    populateInProgress = false;

                    if (response != null) {
                        final APIError error = response.getError();
                        if (error != null && error.getCode() == 26005) {

                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    populateInProgress = false;
                }
            };

    /**
     * On success the full list is swapped in and listeners are told; failures keep the previous
     * list.
     */
    private AchievementManifestResponseHandler achievementManifestResponseHandler =
            new AchievementManifestResponseHandler() {
                @Override
                public void onSuccess(int status, APIResponse<V4AchievementManifestResponseDto> content) {
                    allAchievements = content.getData().getAchievements();
                    notifyAchievementDataChanged();
                }

                @Override
                public void onFailure(APIResponse<V4AchievementManifestResponseDto> response) {

                }

                @Override
                public void onError(Throwable throwable) {

                }
            };

    /**
     * Returns the running total of this metric for the reporting game. It returns 0 for a null
     * report or when no active goal uses the metric, and in that case nothing is stored.
     */
    private int trackMetricProgressPerGame(ProgressDto progress) {
        int total = 0;
        if (null == progress)
            return total;

        boolean metricInCurrentGoals = false;
        // getActiveGoals is evaluated again here; the check stops at the first goal whose bare
        // metric matches.
        ArrayList<AchievementWithProgressDto> goals = getActiveGoals();

        for (AchievementWithProgressDto goal : goals) {
            metricInCurrentGoals = progress.getMetric().equals(goal.getMetricWithoutPrefix());
            if (metricInCurrentGoals) {
                break;
            }
        }

        if (!metricInCurrentGoals)
            return total;

        // The inner map for a metric is created on its first report; a game's first report sets
        // the total, and later reports add to it.
        synchronized (metricByGame) {
            if (!metricByGame.containsKey(progress.getMetric())) {
                metricByGame.put(progress.getMetric(), new HashMap<String, Integer>());
            }
            HashMap<String, Integer> metricCount = metricByGame.get(progress.getMetric());
            Integer metricInitial = metricCount.get(progress.getGameId());
            if (null == metricInitial) {
                metricCount.put(progress.getGameId(), progress.getQuantity());
                total = progress.getQuantity();
            } else {
                total = metricInitial + progress.getQuantity();
                metricCount.put(progress.getGameId(), total);
            }
            return total;
        }

    }

    /**
     * Only the given game's counter is removed; other games keep their totals for the same metric.
     */
    public void removeByGameMetric(ProgressDto progress) {
        synchronized (metricByGame) {
            if (metricByGame.containsKey(progress.getMetric())) {
                HashMap<String, Integer> metricCount = metricByGame.get(progress.getMetric());
                if (null != metricCount) {
                    metricCount.remove(progress.getGameId());
                }
            }
        }
    }

    /**
     * The two notify helpers below post events carrying codes 200 and 300 with the achievement
     * attached.
     */
    private void notifyAchievementDataChanged() {
        Application.getEventBus().post(new AchievementEvent());
    }

    private void notifyAchievementComplete(AchievementWithProgressDto achievement) {
        Application.getEventBus().post(new AchievementEvent(200, achievement));
    }

    private void notifyAchievementClaimed(AchievementWithProgressDto achievement) {
        Application.getEventBus().post(new AchievementEvent(300, achievement));
    }

    /**
     * Maps each showable achievement's id to its metric progress, or returns null (not an empty
     * map) when nothing is showable, so callers must check for null.
     */
    public Map<Integer, Integer> getAchievementProgressMap() {
        Map<Integer, Integer> map = null;
        List<AchievementWithProgressDto> achievementsInProgress = getShowableAchievements();
        if (achievementsInProgress != null && achievementsInProgress.size() > 0) {
            map = new HashMap<>();
            for (AchievementWithProgressDto achievementWithProgressDto : achievementsInProgress) {
                map.put(achievementWithProgressDto.getId(), achievementWithProgressDto.getMetricProgress());
            }
        }

        return map;
    }

    /**
     * Posted on the event bus; the no-argument form leaves event at 0 and achievement at null.
     */
    public static class AchievementEvent {
        public int event;
        public AchievementWithProgressDto achievement;

        public AchievementEvent() {

        }

        public AchievementEvent(int event, AchievementWithProgressDto achievementWithProgressDto) {
            this.event = event;
            this.achievement = achievementWithProgressDto;
        }
    }

    /**
     * Zeroing lastUpdate makes the next update(false) fetch and lets populateFromServer skip its
     * in-progress guard.
     */
    public void invalidate() {
        lastUpdate = 0;
    }

    /**
     * The static TypeToken keeps the generic reply type for parsing; the private constructor means
     * instances are only made inside this class.
     */
    private static class AchievementResponseHandler extends TypedAsyncHttpResponseHandler<V4AchievementResponseDto> {
        private static final TypeToken<APIResponse<V4AchievementResponseDto>> TOKEN = new TypeToken<APIResponse<V4AchievementResponseDto>>() {
        };

        private AchievementResponseHandler() {
            super(TOKEN);
        }
    }

    /**
     * Same pattern as AchievementResponseHandler, for the full achievement list reply.
     */
    private static class AchievementManifestResponseHandler extends TypedAsyncHttpResponseHandler<V4AchievementManifestResponseDto> {
        private static final TypeToken<APIResponse<V4AchievementManifestResponseDto>> TOKEN = new TypeToken<APIResponse<V4AchievementManifestResponseDto>>() {
        };

        private AchievementManifestResponseHandler() {
            super(TOKEN);
        }
    }
}
