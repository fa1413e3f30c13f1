/*
 * Hosts the game board for one dice game and reacts to a GameController, which is created when the
 * fragment attaches and reports loaded games, posted turns and reward offers back through the
 * callback methods. After a turn is posted, the flow runs in order: achievement win moments, then
 * a scratcher or an interstitial ad, and for a finished tournament game a jump to the post-game
 * screen. The isAdOnScreen flag links the ad listeners to a delayed post-tournament timer, so the
 * screen does not change while an ad covers it. Event-bus handlers run only between onResume and
 * onPause, and the options menu is rebuilt from the current game state each time it is
 * invalidated.
 */
package com.renvifen.dice.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdShowListener;
import com.renvifen.core.ads.IncentivizedAdShowListener;
import com.renvifen.core.ads.IncentivizedAdViewHistory;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.chat.ChatChangeEvent;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.controller.GameController;
import com.renvifen.core.game.controller.GameControllerCallbacks;
import com.renvifen.core.game.eoto.EogoView;
import com.renvifen.core.game.eoto.EotoView;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryChangeEvent;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.notification.NotificationController;
import com.renvifen.core.promo.PromoController;
import com.renvifen.core.push.PushController;
import com.renvifen.core.scratchers.Scratchers;
import com.renvifen.core.scratchers.interfaces.ScratcherGoneListener;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.aid.AidInboxManager;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.controllers.TurnTrackerManager;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.yahtzee.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Implements GameControllerCallbacks so that the controller built in onAttach can hand loaded
 * games, posted turns and incentive offers back to this fragment.
 */
public class GameFragment extends BaseFragment implements GameControllerCallbacks {

    //domain
    protected GameController gameController;
    //views
    protected GameBoard gameBoard;
    private EogoView eogo;
    private EotoView eoto;
    /**
     * At most one post-tournament jump is pending at a time. onGameLoaded replaces it and onDetach
     * cancels it, so the jump does not fire after the fragment has left its activity.
     */
    Timer showPostTournamentActivityTimer;
    //flags
    private boolean isVisible = false;
    /**
     * Read from the arguments in onCreateView, where it picks the layout. It is compared with the
     * game's own flag in onGameLoaded and onNewIntent, so a mismatched game is never drawn on the
     * wrong layout.
     */
    protected boolean isTournament = false;
    /**
     * Also set from the arguments; only used to hide the chat menu item.
     */
    protected boolean isLocal = false;
    /**
     * Set just before an interstitial is requested and cleared by its listener. The
     * post-tournament timer checks it and leaves navigation to the ad listener while an ad is up.
     */
    private boolean isAdOnScreen = false;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The controller exists from attach onward, so it is ready before onCreateView and
        // onBundle ask it to load a game. onDetach destroys it.
        gameController = new GameController(activity);
        gameController.setCallbacks(this);
    }

    @Override
    public void onDetach() {
        // The pending timer is cancelled before the controller is destroyed, so no queued task
        // reaches a torn-down controller or activity.
        if (showPostTournamentActivityTimer != null) {
            showPostTournamentActivityTimer.cancel();
        }
        gameController.destroy();
        super.onDetach();
    }

    @Override
    public void onRootCreated(final View view, final Bundle savedInstanceState) {
        // The eoto and eogo views may be absent from a layout; setEOTState checks each one for
        // null.
        gameBoard = (GameBoard) view.findViewById(R.id.gameboardLayout);
        eoto = (EotoView) view.findViewById(R.id.eotoView);
        eogo = (EogoView) view.findViewById(R.id.eogoView);
        // The board is initialised here, before any game is handed to it by onGameLoaded.
        gameBoard.init(getActivity());
    }

    @Override
    public void onTurnPosted(List<AchievementWithProgressDto> achievementsCompleted) {
        // Turn tracking is closed and the achievement cache invalidated before anything is shown,
        // whether or not achievements were completed.
        TurnTrackerManager.finishTurn();

        AchievementManager.getInstance().invalidate();

        // A null or empty list skips the win moment and goes straight to the private post-turn
        // flow.
        if ((achievementsCompleted != null) && (achievementsCompleted.size() > 0)) {
            hideSpinner();
            // Record any completed daily achievements or any that granted vanity items
            for (AchievementWithProgressDto achievement : achievementsCompleted) {
                // Recording runs over the full list before it is trimmed. With five completed
                // achievements, all five are checked here, but only the first three are shown.
                if ((achievement.getScope() == Enums.AchievementScope.Daily) || (VanityItemManager.getInstance().isVanityDiceAwardingAchievement(achievement))) {
                    AchievementManager.getInstance().recordAchievementCompletion(achievement);
                }
            }

            // Show only up to 3
            if (achievementsCompleted.size() > 3) {
                // subList returns a view of the first three entries of the original list.
                achievementsCompleted = achievementsCompleted.subList(0, 3);
            }

            // The ad, scratcher or tournament flow starts only from onDismiss, so it waits until
            // the player closes the win moment.
            gameBoard.showAchievementWinMoment(achievementsCompleted, new WinMoment.WinMomentListener() {
                @Override
                public void onShow() {
                    AchievementManager.getInstance().update(true);
                }

                @Override
                public void onDismiss() {
                    onTurnPosted();
                }
            });
        } else {
            onTurnPosted();
        }
    }

    /**
     * Chooses what follows a posted turn. A finished non-tournament game may get a scratcher, a
     * finished tournament game gets an ad and then the post-game screen, and anything else just
     * gets a possible ad. Nothing happens if no game is loaded.
     */
    private void onTurnPosted() {
        hideSpinner();

        final DiceGame game = gameController.getGame();

        if (null != game) {
            // Both values are computed before branching, so PromoController.onTurnEnd runs on
            // every posted turn of a loaded game. Its result later suppresses the ad.
            final boolean showScratcher = Scratchers.shouldShowScratcher();
            final boolean didPromoRun = PromoController.onTurnEnd(getActivity());

            // The ad is attempted once the scratcher is gone, whether or not it was actually
            // shown.
            if (showScratcher && game.isGameOver() && !game.isTournament()) {
                try {
                    String analyticsContext = "PVP";
                    Scratchers.getAndShow(getCheckedActivity(), getCheckedActivity().getPurchasingManager(), analyticsContext, false, new ScratcherGoneListener() {
                        @Override
                        public void onScratcherGone(boolean wasShown) {
                            showInterstitialAd(didPromoRun);
                        }
                    });
                } catch (FragmentException e) {
                    // If no activity is available, the scratcher is skipped but the ad is still
                    // attempted.
                    Timber.e("ERROR");
                    showInterstitialAd(didPromoRun);
                }
            } else if (game.isTournament() && game.isGameOver()) {
                // The navigation listener reaches AdManager only if shouldShowAd allows an ad. It
                // clears isAdOnScreen before moving to the post-game screen.
                showInterstitialAd(didPromoRun, new AdShowListener() {
                    @Override
                    public void onAdShowComplete() {
                        isAdOnScreen = false;
                        try {
                            showPostTournamentFragment(game, getCheckedActivity());
                        } catch (FragmentException e) {
                            Timber.e("checked activity failed");
                        }
                    }
                });
            } else {
                showInterstitialAd(didPromoRun);
            }
        }
    }

    /**
     * Variant with a caller-supplied listener; that listener must clear isAdOnScreen itself, as
     * the tournament one does.
     */
    private void showInterstitialAd(final boolean didPromoRun, AdShowListener listener) {
        if (shouldShowAd(didPromoRun)) {
            isAdOnScreen = true;
            AdManager.showInterstitialAd(listener);
        }
    }

    /**
     * Default variant whose listener only clears isAdOnScreen once the ad completes.
     */
    private void showInterstitialAd(final boolean didPromoRun) {
        if (shouldShowAd(didPromoRun)) {
            isAdOnScreen = true;
            AdManager.showInterstitialAd(new AdShowListener() {
                @Override
                public void onAdShowComplete() {
                    isAdOnScreen = false;
                }
            });
        }
    }

    /**
     * Starts from the controller's isAdTurn and then applies overrides in order. An unaccepted
     * game, a local game or a promo that ran forces false. An accepted online non-tournament game
     * forces true even when isAdTurn is false. A paid tournament forces false, and a free
     * tournament keeps the isAdTurn value. Example: an accepted online tournament game with price
     * 0 and isAdTurn true gives true.
     */
    private boolean shouldShowAd(final boolean didPromoRun) {
        boolean shouldShowAd;
        if (!AdManager.adsEnabled()) {
            shouldShowAd = false;
        } else {
            final DiceGame game = gameController.getGame();
            if (game == null) {
                shouldShowAd = false;
            } else {
                shouldShowAd = gameController.isAdTurn();
                // This local variable shadows the field of the same name; it reflects the loaded
                // game, not the fragment's arguments.
                boolean isTournament = game.isTournament();
                boolean isFreeTournament = isFreeTournament();
                if (!game.isGameAccepted()) {
                    shouldShowAd = false;
                } else if (game.isLocal()) {
                    shouldShowAd = false;
                } else if (didPromoRun) {
                    shouldShowAd = false;
                } else if (!isTournament) {
                    shouldShowAd = true;
                } else if (!isFreeTournament) {
                    shouldShowAd = false;
                }
            }
        }
        return shouldShowAd;
    }

    private boolean isFreeTournament() {
        final DiceGame game = gameController.getGame();
        // A tournament counts as free when the price paid is exactly 0.
        return (game != null && game.isTournament() && game.getTournamentPricePaid() == 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The board is null if the view was never created, so it is only destroyed when present.
        if (gameBoard != null) gameBoard.destroy();
    }

    /**
     * Called by the event bus; notifications are cleared only while the fragment is resumed.
     */
    public void onEventMainThread(PushController.PushEvent pushEvent) {
        if (isVisible) {
            NotificationController.clearNotifications();
        }
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu re-read the unread count and swap the chat
     * icon.
     */
    private void onChatChangeEvent() {
        try {
            getCheckedActivity().invalidateOptionsMenu();
        } catch (FragmentException e) {
            Timber.e("checked activity failed");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Stays true from here until onPause, and gates notification clearing on push events.
        isVisible = true;

        NotificationController.clearNotifications();

        // Pairs with the unregister call in onPause, so all onEventMainThread handlers run only
        // while the fragment is resumed.
        registerForEvents();

        // Preloads an interstitial so one can be ready when a turn ends.
        AdManager.loadInterstitialAd();

        if (FacebookHelper.getInstance().isAuthenticated()) {
            // The returned instance is not used; the call is only made for users who are
            // authenticated with Facebook.
            AidInboxManager.getInstance();
        }

        // The footer dice are refreshed on every resume, not only when a game loads.
        gameBoard.getFooter().refreshDice();
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.GAMEBOARD));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);

        // Initialize from arguments, if provided
        Bundle arguments = getArguments();
        // Missing keys leave both flags false. They are set here, before inflation, because the
        // layout depends on isTournament.
        if (arguments != null) {
            if (arguments.containsKey("game.isTournament")) {
                isTournament = arguments.getBoolean("game.isTournament", false);
            }
            if (arguments.containsKey("game.isLocal")) {
                isLocal = arguments.getBoolean("game.isLocal", false);
            }
        }

        // Tournament games use a separate board layout, which is why onNewIntent replaces the
        // whole fragment when the tournament flag changes.
        return isTournament ? inflater.inflate(R.layout.fragment_gameboard_tournament, container, false)
                : inflater.inflate(R.layout.fragment_gameboard, container, false);
    }

    @Override
    protected void onBundle(Bundle extras, boolean initialLaunch, String action) {
        // Routing of the id: an explicit local flag loads a local game; otherwise an id that
        // parses as a base-10 long loads an online game, and any other id loads a local one. A
        // null id without the flag loads nothing. Example: "12345" goes to loadGame, "abc" goes to
        // loadLocalGame, and a numeric id too large for a long also throws and is treated as
        // local.
        final String newId = extras.getString("game.id");
        if (extras.containsKey("game.isLocal") && extras.getBoolean("game.isLocal", false)) {
            // Local games
            gameController.loadLocalGame(newId);
        } else if (newId != null) {
            // If the game id is a long, consider it to be an online game. Otherwise consider it to be a local game.
            try {
                // The parsed value is discarded; the call only serves as a test of whether the id
                // is numeric.
                Long.parseLong(newId, 10);
                gameController.loadGame(newId);
            } catch (NumberFormatException e) {
                gameController.loadLocalGame(newId);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A game.VIEW with a different isTournament flag has come in; replace the fragment
        if ((! Config.isLargeTablet()) && Intents.isTargetAction(intent, "game.VIEW") && intent.hasExtra("game.isTournament")
                && intent.getBooleanExtra("game.isTournament", false) != isTournament && (getActivity() instanceof GameActivity)) {
            // A fresh fragment built from the intent's extras re-runs onCreateView with the new
            // flag and so picks the other layout. Large tablets, other activities and intents with
            // a matching flag take the default path.
            Fragment replacementFragment = new GameFragment();
            replacementFragment.setArguments(intent.getExtras());
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.root, replacementFragment).commit();
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected boolean handlesIntent(Intent intent) {
        // Only game.VIEW intents are routed to this fragment.
        return Intents.isTargetAction(intent, "game.VIEW");
    }

    @Override
    public void onNewGameLoaded(final DiceGame game) {
        // Shrink and turn the board away, load the new game once it is edge-on, then turn it back in
        gameBoard.setCameraDistance(Utils.pixelsFromDp(8000));
        // The game is swapped when rotateOut ends, with the board edge-on at -90 degrees, so the
        // content change happens while the board is not visible. rotateIn then starts from 90
        // degrees on the far side.
        ValueAnimator rotateOut = ObjectAnimator.ofFloat(gameBoard, "rotationY", 0, -90);
        ValueAnimator rotateIn = ObjectAnimator.ofFloat(gameBoard, "rotationY", 90, 0);
        rotateOut.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onGameLoaded(game);
            }
        });
        AnimatorSet set = new AnimatorSet();
        AnimatorSet out = new AnimatorSet();
        out.playTogether(
                ObjectAnimator.ofFloat(gameBoard, "scaleX", 1, 0.5f),
                ObjectAnimator.ofFloat(gameBoard, "scaleY", 1, 0.5f),
                rotateOut
        );
        AnimatorSet in = new AnimatorSet();
        in.playTogether(
                ObjectAnimator.ofFloat(gameBoard, "scaleX", 0.5f, 1),
                ObjectAnimator.ofFloat(gameBoard, "scaleY", 0.5f, 1),
                rotateIn
        );
        // An AnimatorSet's interpolator and duration are passed to every child animation. Each
        // half therefore lasts 300 ms, and the whole flip takes about 600 ms.
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playSequentially(out, in);
        set.setDuration(300);
        set.start();
    }

    @Override
    public void onIncentivized() {
        // Offers a rewarded video. Declining does nothing. Accepting shows the ad; a successful
        // reward adds the configured number of bonus rolls, shows a toast and tells the
        // controller. Completing the view is recorded whether or not a reward was granted.
        new AlertDialogBuilder(getActivity())
                .setTitle(R.string.dialog_incentivized_video_title)
                .setMessage(R.string.dialog_incentivized_video_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdManager.showIncentivizedAd(new IncentivizedAdShowListener() {
                            @Override
                            public void onReward(boolean success) {
                                if (success) {
                                    InventoryManager.adjust(CommodityKey.BonusRolls, Settings.getMutableInt(R.integer.incentivized_video_reward_quantity));
                                    SafeToast.show(R.string.dialog_incentivized_video_rewarded, Toast.LENGTH_SHORT);
                                    // The controller is told directly because it may need the new
                                    // roll count; the inventory event handler also calls it.
                                    gameController.onInventoryChanged();
                                }
                            }

                            @Override
                            public void onAdShowComplete() {
                                IncentivizedAdViewHistory.getHistory().recordIncentivizedVideoViewed();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.no_thanks, null)
                .show();
    }

    @Override
    public void onGameLoaded(DiceGame game) {
        // GameLoadedEvent is posted for every load, before any check on the activity or the
        // tournament flag.
        Application.getEventBus().post(new GameLoadedEvent());
        // Preloads an interstitial when the player is really up, ahead of the turn that will end.
        if (game.isReallyYourTurn()) AdManager.loadInterstitialAd();

        try {
            // The end-of-turn views are updated before the activity check, so they change even if
            // the load stops later.
            setEOTState(game);
            final BaseActivity activity = getCheckedActivity();
            activity.invalidateOptionsMenu();

            // When the fragment's layout flag and the game's tournament flag differ, nothing is
            // drawn; onNewIntent handles that case by swapping fragments.
            if (isTournament == game.isTournament()) {
                if (game.isTournament() && game.isGameOver()) {
                    // Only large tablets draw the finished tournament board, because on phones the
                    // activity is finished when the post-game screen starts.
                    if (Config.isLargeTablet()) {
                        gameBoard.loadGame(game);
                    }

                    Tournaments.update(true);


                    // Any earlier pending jump is cancelled, so repeated loads of a finished
                    // tournament game schedule only one.
                    if (showPostTournamentActivityTimer != null) {
                        showPostTournamentActivityTimer.cancel();
                    }
                    showPostTournamentActivityTimer = new Timer();

                    // After 500ms, move on to the post-tournament screen unless an interstitial ad is showing
                    showPostTournamentActivityTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAdOnScreen) {
                                        showPostTournamentFragment(game, activity);
                                    }
                                }
                            });
                        }
                    }, 500L);
                } else {
                    // Path for a running game, or any non-tournament game: possible promo, board
                    // wiring, a daily achievement toast, then the spinner is hidden.
                    checkTournamentPromo(game, activity);
                    gameBoard.setCallbacks(gameController);
                    gameBoard.loadGame(game);

                    showDailyAchievementIfShould();
                    hideSpinner();
                    activity.invalidateOptionsMenu();
                }
            }
        } catch (FragmentException e) {
            Timber.e("No activity");
        }
    }

    private void showPostTournamentFragment(final DiceGame game, final BaseActivity activity) {
        // CLEAR_TOP brings the post-game screen forward over existing activities. On phones the
        // game activity finishes, so Back does not return to a finished tournament board.
        final Intent postTournamentActivityIntent = new Intents.Builder("postGame.VIEW").
                add("game.id", game.getGameId()).toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(postTournamentActivityIntent);
        if (!Config.isLargeTablet()) {
            activity.finish();
        }
    }

    /**
     * Shows the first daily achievement at most once per 24 hours, and only when the list is
     * non-empty; the event is recorded before the toast is shown.
     */
    private void showDailyAchievementIfShould() {
        List<AchievementWithProgressDto> daily = AchievementManager.getInstance().getDailyAchievements();
        if (daily != null && !daily.isEmpty()) {
            if (LimitedEvent.sinceInterval("com.renvifen.dice.game.gamefragment.dailyachievementshown", 24, TimeUnit.HOURS)) {
                LimitedEvent.occur("com.renvifen.dice.game.gamefragment.dailyachievementshown");
                gameBoard.showDailyAchievementToast(daily.get(0));
            }
        }
    }

    public void checkTournamentPromo(DiceGame game, BaseActivity activity) {
        DicePlayer player1 = game.getPlayer1();
        // The promo runs only on a tournament layout, and only when player 1 has not moved yet
        // (move 0) or has no state.
        if (isTournament && (player1 == null || player1.getState() == null || player1.getState().getMove() == 0)) {
            final String tournamentId = game.getTournamentId();
            Tournaments.runPromo(tournamentId, activity);
        }
    }

    /**
     * Only non-tournament games are handled, with three states. It is "my turn" when there is no
     * game-over date and the current player is the user or the game is local. A game-over date
     * means game over, and anything else is the opponent's turn.
     */
    public void setEOTState(DiceGame game) {
        if (!game.isTournament()) {
            if (game.getGameOverDate() == null && ((game.getCurrentPlayerId() == Preferences.getInstance().getUserId()) || game.isLocal())) {
                // My Turn
                if (eogo != null) eogo.hide();
                if (eoto != null) eoto.hide();
            } else if (game.getGameOverDate() != null) {
                // Game Over
                if (eogo != null) {
                    // On phones the action bar is hidden while the game-over overlay shows and
                    // shown again on the opponent's turn.
                    if (!Config.isLargeTablet() && getActivity() != null && getActivity().getActionBar() != null) {
                        getActivity().getActionBar().hide();
                    }
                    eogo.show(game);
                }
                if (eoto != null) {
                    eoto.maximize();
                    eoto.show(game);
                }
            } else {
                // Their Turn
                if (eogo != null) {
                    eogo.hide();
                    if (!Config.isLargeTablet() && getActivity() != null && getActivity().getActionBar() != null) {
                        getActivity().getActionBar().show();
                    }
                }
                if (eoto != null) {
                    eoto.maximize();
                    eoto.show(game);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // The flag is cleared and the fragment unregistered before super.onPause, mirroring the
        // order in onResume.
        isVisible = false;
        unregisterForEvents();
        super.onPause();
    }

    /**
     * Always returns false in this class.
     */
    public boolean isTutorial() {
        return false;
    }

    /**
     * Returns 0 when no game is loaded or the game has no summary; otherwise it returns the chat
     * room's unread count.
     */
    protected int getUnreadMessageCount() {
        final DiceGame game = gameController.getGame();
        if (null != game) {
            final DiceGameSummary summary = GameManager.getSummary(game.getGameId());
            if (summary != null) {
                return Chat.getRoomForGameSummary(summary).getUnreadCount();
            }
        }
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false on large tablets, leaving default Back handling. On phones it opens home,
        // finishes this activity with a slide transition and reports Back as handled.
        boolean b = false;
        if (!Config.isLargeTablet()) {
            Intents.Builder homeIntent = new Intents.Builder("home.VIEW");
            startActivity(homeIntent.toIntent());
            getActivity().finish();
            getActivity().overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
            b = true;
        }
        return b;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.game_menu, menu);

        // A custom action view does not trigger menu selection on its own, so its clicks are
        // forwarded to the activity as a selection of the same item.
        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (bonusRolls != null) {
            bonusRolls.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            bonusRolls.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onOptionsItemSelected(bonusRolls);
                }
            });
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Each item is looked up by id and changed only if the menu contains it.
        final MenuItem awards = menu.findItem(R.id.menu_awards);
        if (awards != null) awards.setVisible(true);

        final MenuItem forfeit = menu.findItem(R.id.menu_forfeit);
        if (forfeit != null) {
            forfeit.setVisible(showForfeit(gameController.getGame()));
        }

        final MenuItem rematch = menu.findItem(R.id.menu_rematch);
        if (rematch != null) {
            rematch.setVisible(showRematch(gameController.getGame()));
        }

        MenuItem chat = menu.findItem(R.id.menu_chat);
        if (chat != null) {
            // Chat is hidden for tournament or local layouts and when no game is loaded. Otherwise
            // the alert icon is used whenever the unread count is above 0.
            if (isTournament || isLocal || gameController.getGame() == null) {
                chat.setVisible(false);
            } else {
                int numImmediateMessages = getUnreadMessageCount();
                int drawable = numImmediateMessages == 0 ? R.drawable.ab_chat : R.drawable.ab_chat_alert;
                chat.setIcon(drawable);
                chat.setVisible(true);
            }
        }

        final MenuItem stats = menu.findItem(R.id.menu_stats);
        if (stats != null) {
            if (gameController.getGame() != null) {
                stats.setVisible(true);
            } else {
                stats.setVisible(false);
            }
        }

        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (bonusRolls != null) {
            final View bonusRollView = bonusRolls.getActionView();
            if (bonusRollView != null) {
                final TextView bonusRollTextView = (TextView) bonusRollView.findViewById(R.id.ab_badge_text);
                // The badge shows the current bonus-roll count. It refreshes whenever the menu is
                // invalidated, for example after an inventory change.
                bonusRollTextView.setText("" + InventoryManager.getQuantity(CommodityKey.BonusRolls));
            }
        }
    }

    /**
     * Rematch is offered only for status codes 4, 5 or 6.
     */
    private static boolean showRematch(DiceGame game) {
        return (game != null && (game.getStatus() == 4
                || game.getStatus() == 5
                || game.getStatus() == 6));
    }

    /**
     * Forfeit is offered only for non-tournament games with status code 3 when the current player
     * is the user.
     */
    private static boolean showForfeit(DiceGame game) {
        return (game != null && !game.isTournament()
                && (game.getStatus() == 3 && game.getCurrentPlayerId() == Preferences.getInstance().getUserId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the four items handled here and false otherwise, so other handlers may
        // process the item.
        boolean b = true;
        final int id = item.getItemId();
        if (id == R.id.menu_forfeit) {
            gameController.promptForfeit();
        } else if (id == R.id.menu_rematch) {
            gameController.promptRematch();
        } else if (id == R.id.menu_chat) {
            // Chat is only visible when a game is loaded, so the game is not null-checked here.
            final DiceGame game = gameController.getGame();
            Intent intent = new Intents.Builder("chat.VIEW")
                    .add("game.id", game.getGameId())
                    .add("com.renvifen.core.chat.Chat.extra_recipient_id", Preferences.getInstance().getUserId())
                    .add("com.renvifen.core.chat.Chat.extra_sender_id", game.getOpponentId())
                    .toIntent();
            startActivity(intent);
        } else if (id == R.id.menu_stats) {
            final DiceGame game = gameController.getGame();
            Intents.Builder statsIntent = new Intents.Builder("stats.VIEW");
            // The opponent id is only added for online, non-tournament games; otherwise the stats
            // screen opens without one.
            if (game != null && !game.isLocal() && !game.isTournament()) {
                statsIntent.add("key.opponent_id", game.getOpponentId());
            }
            startActivity(statsIntent.toIntent());
        } else {
            b = false;
        }
        return b;
    }

    public boolean isTournament() {
        return isTournament;
    }

    public DiceGame getCurrentlyLoadedGame() {
        // Returns null before onAttach has created the controller.
        return gameController != null ? gameController.getGame() : null;
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * Updates the controller and the bonus-roll badge. If the activity is unavailable, the menu
     * refresh is skipped silently, but the controller is still told first.
     */
    public void onEventMainThread(final InventoryChangeEvent event) {
        try {
            gameController.onInventoryChanged();
            getCheckedActivity().invalidateOptionsMenu();
        } catch (FragmentException e) {
            // eat it
        }
    }

    public void onEventMainThread(final ChatChangeEvent event) {
        onChatChangeEvent();
    }

    /**
     * Empty marker type posted on the event bus each time onGameLoaded runs.
     */
    public static class GameLoadedEvent {
    }
}
