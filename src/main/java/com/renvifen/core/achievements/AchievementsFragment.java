/*
 * Shows the player's achievements in a pull-to-refresh list under a stats header, and keeps that
 * list current from achievement and inventory events on the app event bus. onCreateView binds the
 * views, then onRootCreated fills the shared achievements list from AchievementManager, attaches
 * header and adapter, sets up pull-to-refresh, registers for events and starts a Google Play Games
 * sync. refreshAdapter is the common refresh path: reload, sort, notify the adapter, end the
 * spinner and try the sync again. Item callbacks animate particles when an achievement completes,
 * and route action taps by metric name to web pages, Facebook connect, the market, invites, the
 * store or settings.
 */
package com.renvifen.core.achievements;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.gson.reflect.TypeToken;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.services.auth.GooglePlayAuthHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.achievements.datasource.GoogleAchievementMetadataDto;
import com.renvifen.core.achievements.datasource.V4AchievementManifestResponseDto;
import com.renvifen.core.achievements.datasource.V4AchievementsGoogleGetRequestDto;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.invite.InviteHelper;
import com.renvifen.core.invite.enums.InviteContext;
import com.renvifen.core.login.ConnectContext;
import com.renvifen.core.promo.AppRater;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.dice.achievements.AchievementStatsHeader;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class AchievementsFragment extends BaseFragment implements OnRefreshListener {

    /**
     * Inflated in onRootCreated and added as the list header; it is also the end point of both
     * particle animations and is updated on every refresh.
     */
    protected AchievementStatsHeader achievementStatsHeader;
    private ModelDrivenBaseAdapter achievementsAdapter;
    private ListView achievementsList;

    private AchievementsCurrencyParticleSystemSurfaceView particleCurrencySystemSurfaceView;
    private AchievementsStarParticleSystemSurfaceView particleStarSystemSurfaceView;
    private LevelUpWinMoment levelUpWinMoment;

    private View root;

    /**
     * Refilled in place rather than reassigned, because this same list is handed to the adapter
     * factory and notifyDataSetChanged is called after each refill.
     */
    private final ArrayList<AchievementWithProgressDto> achievements = new ArrayList<AchievementWithProgressDto>();
    private PullToRefreshLayout pullToRefreshLayout;

    private View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInfo();
        }
    };

    /**
     * Passed to the adapter; onComplete with a view animates from the item to the header, and
     * onAction dispatches taps by metric.
     */
    private AchievementsItemView.OnItemUpdateListener onItemUpdateListener = new AchievementsItemView.OnItemUpdateListener() {
        @Override
        public void onComplete(AchievementWithProgressDto achievement, View view) {
            // Currency-awarding achievements fly coins to the header; all others use the star
            // particle system.
            if (achievement.awardsCurrency()) {
                particleCurrencySystemSurfaceView.setEndView(achievementStatsHeader);
                particleCurrencySystemSurfaceView.startParticlesWithBeginView(view);
            } else {
                particleStarSystemSurfaceView.setEndView(achievementStatsHeader);
                particleStarSystemSurfaceView.startParticlesWithBeginView(view);
            }
            Media.play(R.raw.coin_award);

            // Delegates to the one-argument overload below, so the list refresh and the completion
            // record happen after the animation starts.
            onComplete(achievement);
        }

        // Not an interface override, only called from the method above; refreshes the list before
        // recording the completion with the manager.
        public void onComplete(AchievementWithProgressDto achievement) {
            refreshAdapter();
            AchievementManager.getInstance().recordAchievementCompletion(achievement);
        }

        @Override
        public void onAction(AchievementWithProgressDto achievement) {

            // Matched against fixed names after the prefix is stripped; a name that matches no
            // branch does nothing, and "Brag" and "Tweet" deliberately do nothing beyond a log.
            final String metric = achievement.getMetricWithoutPrefix();

            if (metric.equals("Brag")) {
                // Brag has no action
            } else if (metric.equals("Tweet")) {
                Timber.w("No implementation of tweet");
            } else if (metric.equals("FacebookLike") || metric.equals("CyderoFacebookLike")) {
                // For example "FacebookLike" opens the game's page string, while
                // "CyderoFacebookLike" opens the other page string; the Twitter branch below picks
                // its URL the same way.
                int urlResId = metric.equals("FacebookLike") ? R.string.game_facebook_page_url : R.string.cydero_facebook_page_url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Application.getContext().getString(urlResId)));
                startActivity(intent);
                // A background thread waits 2 seconds after the browser is launched and then
                // tracks progress for the metric; an interrupt during the wait skips the tracking
                // and only logs.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            AchievementManager.getInstance().track(new ProgressDto(metric));
                        } catch (InterruptedException e) {
                            Timber.e(e, "interrupted");
                        }
                    }
                }).start();
            } else if (metric.equals("TwitterFollow") || metric.equals("CyderoTwitterFollow")) {
                int urlResId = metric.equals("TwitterFollow") ? R.string.game_twitter_url : R.string.cydero_twitter_url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Application.getContext().getString(urlResId)));
                startActivity(intent);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            AchievementManager.getInstance().track(new ProgressDto(metric));
                        } catch (InterruptedException e) {
                            Timber.e(e, "interrupted");
                        }
                    }
                }).start();
            } else if (metric.equals("FBConnect")) {
                // Requires the host activity to be a BaseActivity; a successful connect forces a
                // manager update, and a cancel leaves everything unchanged.
                FacebookConnectHelper.connect((BaseActivity) getActivity(), new FacebookConnectHelper.OnConnectListener() {
                    @Override
                    public void onConnect() {
                        AchievementManager.getInstance().update(true);
                    }

                    @Override
                    public void onCancel() {
                    }
                }, ConnectContext.UNKNOWN);
            } else if (metric.equals("RateUs")) {
                AppRater.goToMarket(getActivity());
            } else if (metric.equals("SMSInvitesSent")) {
                // Invite type 1 is used for SMS invites and type 2 for Facebook invites and
                // FacebookFriendsPlayed, matching the SMS check in goToInvite.
                goToInvite(1);
            } else if (metric.equals("FacebookInvitesSent")) {
                goToInvite(2);
            } else if (metric.equals("HasBoughtCurrency")) {
                Intents.Builder intent = new Intents.Builder("store.VIEW");
                startActivity(intent.toIntent());
            } else if (metric.equals("HasProfilePicture")) {
                Intents.Builder intent = new Intents.Builder("settings.VIEW");
                startActivity(intent.toIntent());
            } else if (metric.equals("FacebookFriendsPlayed")) {
                goToInvite(2);
            }
        }
    };

    public
    @Override
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflated with no parent, so the layout root's XML layout params are not applied; the
        // four views are looked up once and kept in fields.
        root = inflater.inflate(R.layout.fragment_achievements, null, false);
        pullToRefreshLayout = (PullToRefreshLayout) root.findViewById(R.id.ptrLayout);
        achievementsList = (ListView) root.findViewById(R.id.achievementsList);
        particleStarSystemSurfaceView = (AchievementsStarParticleSystemSurfaceView) root.findViewById(R.id.particleStarSystemSurfaceView);
        particleCurrencySystemSurfaceView = (AchievementsCurrencyParticleSystemSurfaceView) root.findViewById(R.id.particleCurrencySystemSurfaceView);
        return root;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        // The header is inflated on its own so it can be added to the ListView with addHeaderView
        // before the adapter is set.
        achievementStatsHeader = (AchievementStatsHeader) LayoutInflater.from(getActivity()).inflate(R.layout.achievements_stats_header, null, false);
        achievementStatsHeader.update();

        // Cleared first so a repeated call does not duplicate entries; note this first fill is not
        // sorted, only refreshAdapter sorts.
        achievements.clear();
        achievements.addAll(AchievementManager.getInstance().getShowableAchievements());

        // add view header to list first
        achievementsList.addHeaderView(achievementStatsHeader);

        // The header is already attached at this point, which older ListView versions require
        // before setAdapter.
        achievementsAdapter = AchievementsAdapterFactory.newInstance((BaseActivity) getActivity(), achievements, onItemUpdateListener);
        achievementsList.setAdapter(achievementsAdapter);

        // Every child of the layout can start a pull, and pulls call onRefreshStarted; the
        // immediate setRefreshComplete makes sure no spinner shows on entry.
        ActionBarPullToRefresh.from(getActivity()).
                allChildrenArePullable().
                listener(this).
                setup(pullToRefreshLayout);
        pullToRefreshLayout.setRefreshComplete();

        // Paired with the unregister in onDestroyView, so events are only handled while the view
        // exists.
        registerForEvents();

        // Starts a sync as soon as the list is built; the guard inside decides whether a request
        // is actually sent.
        syncWithGooglePlayGameServices();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the screen view on every resume, not only on first creation.
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.ACHIEVEMENTS));
    }

    private void goToInvite(final int inviteType) {
        // SMS invites need an SMS-capable device; without one a toast is shown and no invite
        // screen is started.
        if (inviteType == 1 && !InviteHelper.canSendSMS()) {
            SafeToast.show(R.string.error_sms_not_supported, Toast.LENGTH_SHORT);
            return;
        }
        // Extras mark the invite screen as opened from an achievement, with the invite type and
        // context it should use.
        final Intents.Builder intent = new Intents.Builder("invite.VIEW");

        intent.add("return.action", 1);
        intent.add("invite.type", inviteType);
        intent.add("invite.from.achievement", true);
        intent.add("inviteContext", InviteContext.Achievement);
        startActivity(intent.toIntent());
    }

    @Override
    public void onRefreshStarted(View view) {
        // Forces a manager update; the spinner is only cleared in refreshAdapter, which runs on
        // inventory or achievement events and on item completion.
        AchievementManager.getInstance().update(true);
        achievementStatsHeader.update();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_info, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem googlePlayAchievementsMenuItem = menu.findItem(R.id.menu_gpgs_achievements);
        // The Google Play Games item is only made visible off the Amazon store and when both
        // Google settings are on; findItem returns null if the inflated menu has no such item.
        if (googlePlayAchievementsMenuItem != null
                && Config.STORE != Enums.Store.AmazonMarketplace
                && Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)
                && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled)) {
            googlePlayAchievementsMenuItem.setVisible(true);

            GooglePlayAuthHelper gameHelper = getGooglePlayAuthHelper();
            // A missing helper or a signed-out user gets the controller icon instead of the menu's
            // default.
            if (gameHelper == null || !gameHelper.isSignedIn()) {
                googlePlayAchievementsMenuItem.setIcon(R.drawable.ab_google_controller);
            }
        }
    }

    /**
     * Returns null when getCheckedActivity throws FragmentException, so every caller must check
     * for null.
     */
    private GooglePlayAuthHelper getGooglePlayAuthHelper() {
        GooglePlayAuthHelper gameHelper = null;
        try {
            gameHelper = getCheckedActivity().getGameHelper();
        } catch (final BaseFragment.FragmentException e) {
            // ignored
        }
        return gameHelper;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two handled ids and leaves every other item to the base class.
        final int id = item.getItemId();
        if (id == R.id.action_info) {
            showInfo();
        } else if (id == R.id.menu_gpgs_achievements) {
            onGoogleAchievementsSelected();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void showInfo() {
        Fragment fragment = new AchievementsHelpDialogFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(fragment, "AchievementsHelp");
        // commitAllowingStateLoss lets the dialog be added even after the activity saved its
        // state, at the cost of it not being restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops event handlers from touching views that are gone.
        super.onDestroyView();
        unregisterForEvents();
    }

    // Events.

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * Rebuilds the list whenever an InventoryEvent arrives while registered.
     */
    public void onEventMainThread(InventoryEvent inventoryEvent) {
        refreshAdapter();
    }

    public void onEventMainThread(AchievementManager.AchievementEvent achievementEvent) {
        AchievementWithProgressDto achievement = achievementEvent.achievement;
        int eventyType = achievementEvent.event;

        // Special case for level up win moments
        if (achievement != null && achievement.getType() == Enums.AchievementType.Level && eventyType == 300) {
            if (levelUpWinMoment == null || !levelUpWinMoment.isShowing()) {
                levelUpWinMoment = new LevelUpWinMoment(achievement, getActivity());
                levelUpWinMoment.show();
            }
            AchievementManager.getInstance().recordAchievementCompletion(achievement);
        }

        // Every achievement event refreshes the list and then shows any queued vanity dice unlock
        // moments.
        refreshAdapter();
        VanityItemManager.showQueuedVanityDiceUnlockMoments(getActivity());
    }

    /**
     * Reloads showable achievements, sorts them by their natural order before notifying the
     * adapter so the list never shows unsorted rows, ends the spinner and retries the Google sync.
     */
    public void refreshAdapter() {
        achievements.clear();
        achievements.addAll(AchievementManager.getInstance().getShowableAchievements());
        achievementStatsHeader.update();
        Collections.sort(achievements);
        achievementsAdapter.notifyDataSetChanged();
        pullToRefreshLayout.setRefreshComplete();
        syncWithGooglePlayGameServices();
    }

    public void syncWithGooglePlayGameServices() {
        // Sends a request only when both Google settings are on and Preferences reports no
        // finished sync, so repeated refreshes stop hitting the network once the flag is stored.
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)
                && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled)
                && !Preferences.getInstance().hasSyncedGoogleAchievements()) {

            V4AchievementsGoogleGetRequestDto requestDto = new V4AchievementsGoogleGetRequestDto();

            APIAsyncClient.run(requestDto.toAPIRequest(), new TypedAsyncHttpResponseHandler<V4AchievementManifestResponseDto>(getAchievementsManifestResponseTypeToken()) {
                @Override
                public void onSuccess(int statusCode, APIResponse<V4AchievementManifestResponseDto> content) {

                    // This local list is the server manifest and shadows the displayed field; it
                    // is only read here.
                    List<AchievementWithProgressDto> achievements = content.getData().getAchievements();
                    Map<Integer, Integer> achievementProgressMap = AchievementManager.getInstance().getAchievementProgressMap();

                    // The fragment may be detached when the response arrives; each failure is
                    // logged and leaves baseActivity null, which skips all Google calls and the
                    // stored flag, so a later refresh retries.
                    BaseActivity baseActivity = null;
                    try {
                        baseActivity = getCheckedActivity();
                    } catch (ClassCastException ex) {
                        Timber.e(ex, ex.getMessage());
                    } catch (NullPointerException ex) {
                        Timber.e(ex, ex.getMessage());
                    } catch (BaseFragment.FragmentException ex) {
                        Timber.e(ex, ex.getMessage());
                    }

                    // Sync any existing achievements
                    for (AchievementWithProgressDto achievement : achievements) {
                        // Sync the completion date for the completed achievement
                        if (AchievementManager.getInstance().getUserAchievements().getCompletionDateForAchievementId(achievement.getId()) != null) {
                            // Server sync completion status
                            if (baseActivity != null) {
                                // Achievements with a local completion date are claimed on Google
                                // when their metadata has a Google id; others without an id are
                                // skipped.
                                GoogleAchievementMetadataDto googleAchievementMetadataDto = achievement.getMetadataAs(GoogleAchievementMetadataDto.class);
                                if (googleAchievementMetadataDto.getGoogleId() != null) {
                                    baseActivity.claimGoogleAchievement(googleAchievementMetadataDto);
                                }
                            }
                            // Otherwise sync the progress for the incomplete achievement
                        } else if (achievementProgressMap != null && baseActivity != null && achievementProgressMap.containsKey(achievement.getId())) {
                            // Incomplete achievements are pushed as steps only when the progress
                            // map has an entry for their id; ones with no entry are left alone.
                            baseActivity.setStepsForGoogleAchievement(achievement);
                        }
                    }

                    if (baseActivity != null) {
                        // Marked synced once an activity was available, even if some achievements
                        // had no Google id and were skipped.
                        Preferences.set("syncedGoogleAchievements", true, true);
                    }
                }

                @Override
                public void onFailure(APIResponse content) {
                    // Failures and errors only go to the base handler, so the synced flag stays
                    // unset and the next refresh tries again.
                    super.onFailure(content);
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                }
            });
        }
    }

    /**
     * Created on first use and reused for each sync request, so the generic response type is only
     * captured once.
     */
    private static TypeToken<APIResponse<V4AchievementManifestResponseDto>> sAchievementsManifestResponseTypeToken;
    private static TypeToken<APIResponse<V4AchievementManifestResponseDto>> getAchievementsManifestResponseTypeToken() {
        if (sAchievementsManifestResponseTypeToken == null) {
            sAchievementsManifestResponseTypeToken = new TypeToken<APIResponse<V4AchievementManifestResponseDto>>(){};
        }
        return sAchievementsManifestResponseTypeToken;
    }

    protected void onGoogleAchievementsSelected() {
        // Needs both Google settings on and a helper; a signed-out user starts sign-in instead of
        // seeing achievements.
        if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled)
                && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled)) {
            GooglePlayAuthHelper gameHelper = getGooglePlayAuthHelper();
            if (gameHelper != null) {
                if (gameHelper.isSignedIn()) {
                    GoogleApiClient apiClient = gameHelper.getApiClient();
                    // Signed in but with no connected client, nothing happens.
                    if (apiClient != null && apiClient.isConnected()) {
                        Intent intent = Games.Achievements.getAchievementsIntent(apiClient);
                        // Started from the activity, so the result with request code 9003 goes to
                        // the activity's onActivityResult, not this fragment's.
                        getActivity().startActivityForResult(intent, 9003);
                    }
                } else {
                    gameHelper.beginUserInitiatedSignIn();
                }
            }
        }
    }
}
