/*
 * Shows the home screen's list of dice games, followed by the first suggested user if there is
 * one, in a pull-to-refresh ListView below a header of action buttons. update() asks GameManager
 * to refresh summaries. When GameListUpdatedEvent arrives, populateGamesList rebuilds the shared
 * gameList and updateComplete clears the updating flag and notifies the adapter on the UI thread.
 * onResume also rebuilds the list and creates the two purchasing managers that onPause destroys;
 * energyListener needs those managers to be live. Row actions (play, nudge, rematch, delete, start
 * game) come back through the entry action interface and mostly start screens by Intents.Builder
 * action strings. Swipe-to-dismiss deletes finished games after confirmation and replaces
 * dismissed suggestions.
 */
package com.renvifen.core.home.gamelist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.swipedismiss.SwipeDismissListViewTouchListener;
import com.helpshift.Helpshift;
import com.cydero.adapper.SimpleAnimationAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.utils.ViewUtils;
import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.game.GameListHeaderView;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.BiggestWinnerResultsUpdatedEvent;
import com.renvifen.core.biggestwinner.BiggestWinnerUpdatedEvent;
import com.renvifen.core.chat.ChatChangeEvent;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.flow.Flow;
import com.renvifen.core.flow.FlowManager;
import com.renvifen.core.game.GameCreatePrompt;
import com.renvifen.core.game.GameOverMoment;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.help.HShift;
import com.renvifen.core.home.AbstractHomeActivity;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.invite.enums.InviteContext;
import com.renvifen.core.invite.enums.InviteType;
import com.renvifen.core.login.ConnectContext;
import com.renvifen.core.notification.NotificationController;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.push.PushController;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.aid.AidInboxFragment;
import com.renvifen.core.social.aid.AidInboxManager;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.views.ShadeViewPromptController;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.dice.game.GameFragment;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as the action listener for list rows and for GameOverMoment, and as the pull-to-refresh
 * listener. It is registered on the application event bus from onCreateView to onDestroyView, so
 * the onEventMainThread handlers only get posts while the view hierarchy exists.
 */
public class GameListFragment extends BaseFragment implements GameListEntryView.OnGameListEntryActionListener, OnRefreshListener {


    // View items
    private AbstractHomeActivity activity;
    private ListView listView;
    /**
     * Holds the SimpleAnimationAdapter that wraps the model-driven adapter, so ListView positions
     * given to the swipe callbacks are resolved through the wrapper. It stays null if
     * onRootCreated returns early.
     */
    private BaseAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Gets its button listeners from getHeaderMap, and is refreshed again when
     * BiggestWinnerUpdatedEvent arrives.
     */
    private GameListHeaderView headerView;

    /**
     * Kept GONE until a banner loads, and hidden again when a banner fails or its wrapper is
     * destroyed.
     */
    FrameLayout homeBannerLayout;
    /**
     * Set only once a banner has been placed. It wraps the placed banner so that destroying it
     * also hides homeBannerLayout.
     */
    protected AdBanner adBanner;
    RelativeLayout homeLayout;

    // State management
    Map<String, View.OnClickListener> listenerMap = new HashMap<>();
    /**
     * The same list object that is handed to GameListAdapterFactory, so changes made here show up
     * after notifyDataSetChanged. It holds DiceGameSummary and SuggestedUser entries.
     */
    List<GameListEntry> gameList = Collections.synchronizedList(new ArrayList<GameListEntry>());

    private static GameListFragment instance;
    /**
     * True from onPause until the next onResume. While it is set, updateComplete skips the adapter
     * refresh; onResume rebuilds and notifies on its own.
     */
    private boolean paused;
    /**
     * Lets only one summary refresh run at a time. Only updateComplete clears it, which happens
     * when a GameListUpdatedEvent arrives.
     */
    private boolean updating;
    private ShadeViewPromptController shadeViewPromptController = null;


    /**
     * If non-null on resume, its end-of-game overlay is shown once and the field is cleared.
     */
    private DiceGameSummary queuedGameOver;
    protected final View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each listener below starts its screen from an Intents.Builder action string, turned
            // into an Intent and started from the host activity.
            Intents.Builder builder = new Intents.Builder("settings.VIEW");
            activity.startActivity(builder.toIntent());
        }
    };
    /**
     * Bound to the header's "new game" key. It fades the new game menu in and uses no exit
     * animation.
     */
    protected final View.OnClickListener newGameListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intents.Builder newGame = new Intents.Builder("newGameMenu.VIEW");
            activity.startActivity(newGame.toIntent());
            activity.overridePendingTransition(android.R.anim.fade_in, 0);
        }
    };
    protected final View.OnClickListener achievementsListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intents.Builder achievements = new Intents.Builder("achievements.VIEW");
            activity.startActivity(achievements.toIntent());
        }
    };
    protected final View.OnClickListener storeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder builder = new Intents.Builder("store.VIEW");
            activity.startActivity(builder.toIntent());
        }
    };
    /**
     * The end-of-game overlay currently in use. While it is visible, more finished games are
     * queued onto it instead of opening a second overlay.
     */
    private GameOverMoment gameOverMoment;
    protected final View.OnClickListener helpListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Opens the FAQ screen with the app's help configuration.
            Helpshift.showFAQs(activity, HShift.getConfig());
        }
    };
    /**
     * Goes straight to the invite screen when Facebook is already authenticated. Otherwise it
     * connects first, refreshes the options menu, whose aid inbox and Facebook items depend on
     * login, and then navigates.
     */
    protected final View.OnClickListener facebookListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (FacebookHelper.getInstance().isAuthenticated()) {
                navigateToInvite();
            } else {
                FacebookConnectHelper.connect(activity, new FacebookConnectHelper.OnConnectListener() {
                    @Override
                    public void onConnect() {
                        try {
                            // If the fragment has lost its activity, only the menu refresh is
                            // skipped; navigation to the invite screen still runs.
                            getCheckedActivity().invalidateOptionsMenu();
                        } catch (FragmentException e) {
                            Timber.e("ERROR");
                        }
                        navigateToInvite();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled connect only logs; the user stays on this screen.
                        Timber.d("Connect canceled");
                    }
                }, ConnectContext.INVITE_FRIENDS);
            }
        }

        // Opens the multi-invite screen for Facebook in the main-menu context with incentives
        // disabled. It passes 100 as the return action.
        private void navigateToInvite() {
            Intents.Builder builder = new Intents.Builder("incentivizedMultiInvite.VIEW")
                    .add("inviteContext", InviteContext.MainMenu);
            builder.add("inviteType", InviteType.FACEBOOK);
            builder.add("return.action", 100);
            builder.add("disableIncentives", true);
            activity.startActivity(builder.toIntent());
        }
    };
    /**
     * Used by the aid inbox menu item. It tells the inbox it was opened from the main menu.
     */
    protected final View.OnClickListener inboxListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder builder = new Intents.Builder("aidInbox.VIEW")
                    .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom", AidInboxFragment.SurfacedFrom.MAIN_MENU);
            activity.startActivity(builder.toIntent());
        }
    };
    /**
     * Created in onResume and destroyed in onPause, together with cyderoManager; energyListener
     * passes both to FastTrack.
     */
    private GenericPurchasingManager purchasingManager;
    private CyderoPurchasingManager cyderoManager;
    protected final View.OnClickListener energyListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Uses purchasingManager and cyderoManager, which exist only between onResume and
            // onPause.
            if (v.isEnabled()) {
                // The IntentHandler just starts the given intent from the host activity and
                // reports that it handled it.
                FastTrack.doFastTrack(activity, purchasingManager, cyderoManager, new IntentHandler() {
                    @Override
                    public boolean handleIntent(Intent intent) {
                        activity.startActivity(intent);
                        return true;
                    }
                },
                        FastTrack.FastTrackLayout.UI_PRESENTATION_MINI_STORE,
                        Enums.IapContext.FAST_TRACK_OPTION_5);
                // Disabling the tapped view makes the isEnabled check above ignore repeat taps.
                v.setEnabled(false);
            }
        }
    };

    protected final View.OnClickListener singlePlayerListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Opens the game screen in single-player mode, without a game id.
            Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
            gameIntent.add("game.isSinglePlayer", true);
            activity.startActivity(gameIntent.toIntent());
        }
    };

    protected final View.OnClickListener tournamentsListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Runs any flow bound to the tournament-button injection point before opening the
            // tabbed tournament standings.
            FlowManager.execute(Flow.InjectionPoint.HomeActivityTournamentButtonPressed, null, activity);
            Intents.Builder standingsIntent = new Intents.Builder("tournamentV2Tabbed.VIEW");
            activity.startActivity(standingsIntent.toIntent());
        }
    };

    protected final View.OnClickListener biggestWinnerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.Builder intent = new Intents.Builder("biggestWinnerInfo.VIEW");
            activity.startActivity(intent.toIntent());
        }
    };

    /**
     * Registered in listenerMap under "stats". If the fragment is detached, the exception is
     * logged to analytics and Timber instead of being thrown.
     */
    private View.OnClickListener statsButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intents.Builder statsIntent = new Intents.Builder("stats.VIEW");
            try {
                getCheckedActivity().startActivity(statsIntent.toIntent());
            } catch (FragmentException e) {
                Application.getAnalytics().log(e);
                Timber.e(e, "FragmentException");
            }
        }
    };


    /**
     * Runs flows for the plus-button injection point, then opens the new game menu. It handles a
     * detached fragment the same way statsButtonListener does.
     */
    private View.OnClickListener plusButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FlowManager.execute(Flow.InjectionPoint.HomeActivityPlusButtonPressed, null, getActivity());
            Intents.Builder builder = new Intents.Builder("newGameMenu.VIEW");
            try {
                getCheckedActivity().startActivity(builder.toIntent());
            } catch (FragmentException e) {
                Application.getAnalytics().log(e);
                Timber.e(e, "FragmentException");
            }
        }
    };

    private static final String TAG = GameListFragment.class.getCanonicalName();
    /**
     * Orders entries by turn state, then by entry type, then by most recent activity.
     * Utils.multiDimensionalCompare is given the three comparators in that order.
     */
    private static Comparator<GameListEntry> gameListEntryComparator = new Comparator<GameListEntry>() {

        private Comparator<GameListEntry> stateComparator = new Comparator<GameListEntry>() {
            private GameListAdapterFactory.TurnState getState(GameListEntry entry) {
                // Game over takes precedence over whose turn it is. The ordering then follows the
                // declaration order of TurnState.
                return entry.isGameOver() ? GameListAdapterFactory.TurnState.GameOver : entry.isTheirTurn() ? GameListAdapterFactory.TurnState.TheirTurn : GameListAdapterFactory.TurnState.YourTurn;
            }

            @Override
            public int compare(GameListEntry lhs, GameListEntry rhs) {
                return getState(lhs).compareTo(getState(rhs));
            }
        };

        private Comparator<GameListEntry> entryTypeComparator = new Comparator<GameListEntry>() {
            @Override
            public int compare(GameListEntry lhs, GameListEntry rhs) {
                return lhs.getEntryType().compareTo(rhs.getEntryType());
            }
        };

        private Comparator<GameListEntry> lastMoveComparator = new Comparator<GameListEntry>() {
            @Override
            public int compare(GameListEntry lhs, GameListEntry rhs) {
                Date lhsDate = lhs.getLastMoveDate();
                // Entries with no move fall back to their created date.
                if (lhsDate == null) lhsDate = lhs.getCreatedDate();
                Date rhsDate = rhs.getLastMoveDate();
                if (rhsDate == null) rhsDate = rhs.getCreatedDate();
                // The negation puts newer dates first. Example: a move at 12:00 sorts before a
                // move at 10:00.
                return -lhsDate.compareTo(rhsDate);
            }
        };

        @Override
        public int compare(GameListEntry lhs, GameListEntry rhs) {
            return Utils.multiDimensionalCompare(lhs, rhs, stateComparator, entryTypeComparator, lastMoveComparator);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with the unregister call in onDestroyView.
        registerForEvents();
        // Called on every view creation; put overwrites existing keys, so the map keeps its three
        // entries.
        buildActionListenerMap();

        return inflater.inflate(R.layout.fragment_gamelist, container, false);
    }

    @Override
    protected void onRootCreated(final View view, Bundle savedInstanceState) {
        // Points the static field at the fragment whose root view was created most recently.
        instance = this;

        try {
            // The cast assumes the host is an AbstractHomeActivity; any other host throws
            // ClassCastException. A detached fragment returns before the list, adapter and banner
            // are set up.
            activity = (AbstractHomeActivity) getCheckedActivity();
        } catch (FragmentException e) {
            Timber.e("Unattached activity");
            return;
        }

        listView = (ListView) view.findViewById(R.id.gameList);

        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.ptrLayout);
        // Any child of the layout can start a refresh, and onRefreshStarted then calls update.
        ActionBarPullToRefresh.from(activity)
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);

        // Inflated without a parent. It is passed to GameListAdapterFactory together with gameList
        // and this listener.
        headerView = (GameListHeaderView) getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_gamelist_header, null, false);


        headerView.fillData(getHeaderMap());

        ModelDrivenBaseAdapter innerAdapter = GameListAdapterFactory.newInstance(activity, headerView, gameList, this);

        adapter = new SimpleAnimationAdapter(innerAdapter);
        ((SimpleAnimationAdapter) adapter).setListView(listView);
        listView.setAdapter(adapter);
        // The swipe listener decides which rows can be dismissed and what happens to them. It also
        // forwards taps and long presses to the rows.
        final SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        listView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // The position comes from the ListView, so the item is looked up
                                // through the wrapping adapter. Only finished games and suggested
                                // users can be swiped; every other item type returns false.
                                Object item = adapter.getItem(position);
                                if (item instanceof DiceGameSummary) {
                                    DiceGameSummary gameSummary = ((DiceGameSummary) item);
                                    return gameSummary.isGameOver();
                                } else if (item instanceof SuggestedUser) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            public void onDismiss(final ListView listView, int[] reverseSortedPositions) {
                                // A finished game asks for confirmation before deletion, while a
                                // suggestion is replaced straight away.
                                for (final int position : reverseSortedPositions) {
                                    final Object item = adapter.getItem(position);
                                    if (item instanceof DiceGameSummary) {
                                        final DiceGameSummary gameSummary = (DiceGameSummary)item;
                                        if (gameSummary.isGameOver()) {
                                            // Choosing Yes passes the game to onDelete, which asks
                                            // GameManager to delete it.
                                            new AlertDialogBuilder(getActivity())
                                                    .setTitle(R.string.fragment_gamelist_prompt_delete_title)
                                                    .setMessage(R.string.fragment_gamelist_prompt_delete_message)
                                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            onDelete(gameSummary);
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Cancel puts the swiped row back. It finds the
                                                            // visible child at the dismissed position and
                                                            // animates it to zero horizontal offset and full
                                                            // opacity over the platform's short animation time.
                                                            int duration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
                                                            for (View listItem : ViewUtils.getChildren(listView)) {
                                                                int itemPosition = listView.getPositionForView(listItem);
                                                                if (itemPosition == position) {
                                                                    listItem.animate().translationX(0f).alpha(1f).setDuration(duration).setListener(null);
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialog) {
                                                            // Backing out of the dialog without choosing
                                                            // restores the row the same way Cancel does.
                                                            int duration = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
                                                            for (View listItem : ViewUtils.getChildren(listView)) {
                                                                int itemPosition = listView.getPositionForView(listItem);
                                                                if (itemPosition == position) {
                                                                    listItem.animate().translationX(0f).alpha(1f).setDuration(duration).setListener(null);
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .show();
                                        }
                                    } else if (item instanceof SuggestedUser) {
                                        onSuggestionDismissed((SuggestedUser) item);
                                    }
                                }
                            }

                            @Override
                            public void onClick(ListView listView, View clickedView, int position) {
                                // Taps and long presses caught by the swipe listener are sent on
                                // to the row view's own click handlers.
                                clickedView.performClick();
                            }

                            @Override
                            public void onLongPress(ListView listView, View pressedView, int position) {
                                pressedView.performLongClick();
                            }
                        });

        listView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during ListView scrolling,
        // we don't look for swipes.
        listView.setOnScrollListener(touchListener.makeScrollListener());

        // Starts the first summary refresh; the list fills when GameListUpdatedEvent arrives.
        update(true);


        homeLayout = (RelativeLayout) view.findViewById(R.id.homeBaseLayout);
        homeBannerLayout = (FrameLayout) view.findViewById(R.id.homeBannerLayout);
        // Hidden before any ad request, so no empty space shows when ads are off or fail to load.
        homeBannerLayout.setVisibility(View.GONE);

        if (AdController.adsEnabled()) {
            // Once the banner is placed, adBanner is set to a wrapper whose destroy also hides the
            // layout. Load and failure callbacks toggle the layout's visibility.
            AdManager.placeBanner(getActivity(), homeBannerLayout, new BannerListener() {
                @Override
                public void onBannerPlaced(final AdBanner banner) {
                    adBanner = new AdBanner() {
                        @Override
                        public void destroy() {
                            banner.destroy();
                            homeBannerLayout.setVisibility(View.GONE);
                        }
                    };
                }

                @Override
                public void onBannerLoaded() {
                    homeBannerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(AdFailureReason reason) {
                    homeBannerLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Swaps a dismissed suggestion for the next one from SuggestedUsersManager. The new entry is
     * appended at the end of gameList, and the adapter is then notified.
     */
    private void onSuggestionDismissed(SuggestedUser user) {
        gameList.remove(user);
        gameList.add(SuggestedUsersManager.getNextSuggestion(user));
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a new map from header action names to listeners for GameListHeaderView.fillData.
     * Unlike listenerMap, "new game" maps to newGameListener here.
     */
    private Map<String, View.OnClickListener> getHeaderMap() {
        Map<String, View.OnClickListener> actionListenersMap = new HashMap<>();

        actionListenersMap.put("achievement", achievementsListener);
        actionListenersMap.put("facebook", facebookListener);
        actionListenersMap.put("help", helpListener);
        actionListenersMap.put("new game", newGameListener);
        actionListenersMap.put("settings", settingsListener);
        actionListenersMap.put("store", storeListener);
        actionListenersMap.put("singleplayer", singlePlayerListener);
        actionListenersMap.put("energy", energyListener);
        actionListenersMap.put("tournaments", tournamentsListener);
        actionListenersMap.put("biggestWinner", biggestWinnerListener);

        return actionListenersMap;
    }

    /**
     * Only the first call while a refresh is pending reaches GameManager. The GameListUpdatedEvent
     * handler finishes the refresh and clears updating.
     */
    public void update(boolean refreshSuggestions) {
        if (!updating) {
            updating = true;

            GameManager.updateSummaries();
        }
    }

    /**
     * Sorts the list it is given in place, so callers pass a copy of GameManager's summaries. It
     * keeps at most ten finished games, queues end-of-game overlays, replaces gameList's contents
     * and appends the first suggested user. It does not notify the adapter itself.
     */
    private void populateGamesList(List<DiceGameSummary> cachedGames) {
        List<DiceGameSummary> tempGames;
        final int maxGameOver = 10;

        Collections.sort(cachedGames, new Comparator<DiceGameSummary>() {
            @Override
            public int compare(DiceGameSummary lhs, DiceGameSummary rhs) {
                // The negation reverses nullableCompare, so games with newer game-over dates come
                // first.
                return -Utils.nullableCompare(lhs.getGameOverDate(), rhs.getGameOverDate(), true);
            }
        });

        int gameOverCount = 0;
        tempGames = new ArrayList<>();
        for (DiceGameSummary game : cachedGames) {
            // The counter goes up only on finished games in the sorted order, so the eleventh
            // finished game and every later one are deleted. Games still in progress are kept.
            // Example: with 12 finished games and 3 active ones, the 10 newest finished games and
            // all 3 active ones stay, and 2 are deleted.
            gameOverCount += (game.isGameOver() ? 1 : 0);
            if (gameOverCount > maxGameOver && game.isGameOver()) {
                GameManager.deleteGame(game.getGameId());
            } else {
                tempGames.add(game);
            }
        }

        for (final DiceGameSummary game : tempGames) {
            // Runs before gameList is replaced. Each overlay is posted to the UI thread and
            // filtered again there.
            if (game.shouldShowEndOfGameOverlay()) showEndOfGameOverlay(game);
        }

        // Clearing and refilling keeps the same list instance that the adapter holds.
        gameList.clear();
        gameList.addAll(tempGames);

        // Only the first suggestion is shown. Others appear one at a time through
        // onSuggestionDismissed.
        List<SuggestedUser> suggestedUsers = SuggestedUsersManager.getSuggestedUsers();
        if (!suggestedUsers.isEmpty()) {
            gameList.add(suggestedUsers.get(0));
        }
    }

    private void updateComplete() {
        // Removes any null entries from gameList before the adapter is refreshed.
        gameList.removeAll(Collections.singleton((Void) null));
        updating = false;

        // The refresh indicator and the adapter are touched on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pullToRefreshLayout.setRefreshComplete();
                if (!paused) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Merges overlays: if one is showing, the game is queued onto it; otherwise a new
     * GameOverMoment is shown with this fragment as its row action listener.
     */
    private void showEndOfGameOverlay(final DiceGameSummary game) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shouldShowEndOfGameOverlayForGameSummary(game)) {
                    if (gameOverMoment != null && gameOverMoment.isVisible()) {
                        gameOverMoment.enqueue(game);
                    } else {
                        List<DiceGameSummary> diceGameSummaries = new ArrayList<>();
                        diceGameSummaries.add(game);
                        gameOverMoment = new GameOverMoment(activity, diceGameSummaries);
                        gameOverMoment.setOnGameListEntryActionListener(GameListFragment.this);
                        gameOverMoment.show();
                    }
                }
            }
        });
    }

    private boolean shouldShowEndOfGameOverlayForGameSummary(DiceGameSummary gameSummary) {
        // Tournament games and summaries with status 2 get no overlay.
        return !gameSummary.isTournament() && gameSummary.getStatus() != 2;
    }

    private void buildActionListenerMap() {
        if (listenerMap == null) {
            listenerMap = new HashMap<>();
        }

        listenerMap.put("achievement", achievementsListener);
        listenerMap.put("new game", plusButtonListener);
        listenerMap.put("stats", statsButtonListener);
    }

    //region EVENTS
    @SuppressWarnings("unused")
    public void onEventMainThread(PushController.PushEvent event) {
        // The adapter is null until onRootCreated finishes, so pushes that arrive earlier are
        // ignored. Only NEW_TURN pushes start a refresh.
        if(adapter != null) {
            if(event.type == PushController.PushEvent.Type.NEW_TURN) {
                update(false);
            }
        }
    }

    /**
     * Order matters here. The list is rebuilt from cached summaries and shown first. The
     * purchasing managers that energyListener needs are created next, then queued overlays,
     * tournaments, prompts and ads run. MainMenuShownEvent is posted last, carrying the host
     * activity.
     */
    public void onResume() {
        super.onResume();
        paused = false;

        populateGamesList(new ArrayList<>(GameManager.getSummaries()));
        adapter.notifyDataSetChanged();

        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.GAMELIST));

        // Both managers are created again on every resume and released in onPause, so they only
        // exist while the fragment is resumed.
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        purchasingManager.initialize(activity, activity, new DefaultPurchasingListener());

        cyderoManager = new CyderoPurchasingManager();
        cyderoManager.initialize(activity, activity, new DefaultPurchasingListener());

        // A queued overlay is shown once, then cleared.
        if (queuedGameOver != null) {
            showEndOfGameOverlay(queuedGameOver);
            queuedGameOver = null;
        }

        VanityItemManager.showQueuedVanityDiceUnlockMoments(getActivity());

        NotificationController.clearNotifications();

        Tournaments.update(false);
        BiggestWinner.update(false);
        BiggestWinner.showEducationIfShould(getFragmentManager());
        BiggestWinner.showResultsIfShould(getFragmentManager());

        if(StoreHelper.isAnythingOnSale()) {
            // Tells event-bus subscribers that the store has a sale.
            Application.getEventBus().post(new StoreOnSaleEvent());
        }

        AdManager.showLaunchAdIfShould(getActivity());

        AchievementManager.getInstance().update(false);

        MainMenuShownEvent mainMenuShown = new MainMenuShownEvent();
        // The event's private field is set directly from this outer class.
        mainMenuShown.activity = activity;
        Application.getEventBus().post(mainMenuShown);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        // Releases the managers created in onResume. Setting paused also stops updateComplete from
        // notifying the adapter.
        purchasingManager.destroy();
        cyderoManager.destroy();
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps event handlers from touching views that are being torn down.
        // Destroying the wrapped banner also hides its layout.
        unregisterForEvents();
        if (homeBannerLayout != null) {
            homeBannerLayout.removeAllViews();
        }
        if (adBanner != null) {
            adBanner.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shadeViewPromptController != null) {
            shadeViewPromptController.destroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Handles two extras independently, and one intent can trigger both. A sender id of 0
        // counts as missing, so the create-game prompt needs both a non-zero id and a name.
        if (intent != null && intent.getLongExtra("social.senderId", 0) != 0 &&
                intent.getStringExtra("social.senderName") != null) {
            String name = intent.getStringExtra("social.senderName");
            long userId = intent.getLongExtra("social.senderId", 0);

            final GameCreatePrompt prompt = GameCreatePrompt.getDefaultCreatePrompt(getActivity(), userId, name, Enums.StartContext.FriendJoinPush);
            prompt.show();
        }

        if (intent != null && intent.getBooleanExtra("tournament.invite", false)) {
            try {
                // This local variable shadows the activity field; the Yes button casts it to
                // BaseActivity. If the fragment is detached, the dialog is silently skipped.
                final Activity activity = getCheckedActivity();

                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Tournaments.enterTournament(Enums.TournamentType.DAILY, (BaseActivity) activity, Enums.StartContext.TournamentDeepLink);
                    }
                }).setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //do nothing
                    }
                }).setTitle(R.string.dialog_tournament_challenge_title);
                // The invite text extra fills the "text" placeholder of the challenge message.
                builder.setMessage(Res.phrase(R.string.dialog_tournament_challenge_message).put("text", intent.getStringExtra("invite.text")).format());
                builder.show();
            } catch (FragmentException e) {
                //do nothing
            }
        }
    }

    @Override
    public void onPlay(DiceGameSummary game) {
        // Opens the game through the summary overload of loadGame, which picks the screen from its
        // flags.
        loadGame(game);
    }

    @Override
    public void onNudge(DiceGameSummary game, long timeLeft) {
        // timeLeft is in milliseconds until a nudge is allowed. A positive value means it is too
        // soon, so a dialog shows the wait; otherwise the nudge is sent.
        if (timeLeft > 0) {
            // Both values are rounded down. Hours are used once there is at least one, otherwise
            // minutes. Example: 5,400,000 ms gives 90 minutes and 1 hour, so the 1-hour phrase is
            // shown; 1,800,000 ms gives 30 minutes.
            int minutes = ((int) (timeLeft / 1000 / 60));
            int hours = minutes / 60;
            CharSequence time = hours > 0 ? Res.pluralPhrase(R.plurals.x_hour, hours).format() : Res.pluralPhrase(R.plurals.x_minute, minutes).format();

            AlertDialogBuilder nudgeDeclinedBuilder = new AlertDialogBuilder(activity);
            nudgeDeclinedBuilder.setMessage(Res.phrase(R.string.fragment_gamelist_nudge_can_nudge_in_x).put("time", time).format())
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            nudgeDeclinedBuilder.show();

        } else {
            GameManager.nudge(game.getGameId());
            // Records the nudge time on this summary object.
            game.setLastNudge(new Date(new Date().getTime()));
        }
    }

    @Override
    public void onRematch(DiceGameSummary game) {
        // Creates a new game against the same opponent and opens it as a non-local game once it
        // exists. Failures are ignored.
        GameManager.createGame(game.getOpponentUserId(), null, new LoadGameListener() {
            @Override
            public void onGame(String gameId) {
                loadGame(gameId, false);
            }

            @Override
            public void onFailure(FailureReason reason) {
            }
        });
    }

    @Override
    public void onEnterTournament(DiceGameSummary game) {
        // Always enters the daily tournament, whichever game was tapped.
        Tournaments.enterTournament(Enums.TournamentType.DAILY, activity, Enums.StartContext.TournamentMainMenu);
    }

    @Override
    public void onDelete(DiceGameSummary game) {
        GameManager.deleteGame(game.getGameId());
    }

    @Override
    public void onStartGame(final SuggestedUser user, final GameListButtonGroup actionButton) {
        String title = Res.getString(R.string.fragment_gamelist_prompt_create_title);
        CharSequence message = Res.phrase(R.string.fragment_gamelist_prompt_create_message).put("name", user.getDisplayName()).format();

        // Tournament suggestions show a loading button and enter the tournament at once. Player
        // suggestions ask for confirmation first, show loading on Yes and go back to ENTER if game
        // creation fails.
        if (user.isTournament()) {
            actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_LOADING);
            Tournaments.enterTournament(user.getTournamentId(), activity, Enums.StartContext.TournamentMainMenu);
        } else {
            new AlertDialogBuilder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_LOADING);
                            GameManager.createGame(user.getId(), null, new LoadGameListener() {
                                @Override
                                public void onGame(String gameId) {
                                    loadGame(gameId, false);
                                }

                                @Override
                                public void onFailure(FailureReason reason) {
                                    actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_ENTER);
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }
    }


    @Override
    public void onEnterTournament(SuggestedUser user) {
        // Enters the daily tournament, whichever suggestion was tapped.
        Tournaments.enterTournament(Enums.TournamentType.DAILY, activity, Enums.StartContext.TournamentMainMenu);
    }

    protected void loadGame(DiceGameSummary game) {
        // Passes on the summary's local, tournament and game-over flags.
        loadGame(game.getGameId(), game.isLocal(), game.isTournament(), game.isGameOver());
    }

    protected void loadGame(final String gameId, boolean isLocal) {
        // Used for newly created games, which are treated as neither tournament nor finished.
        loadGame(gameId, isLocal, false, false);
    }

    /**
     * Chooses the screen. Local games open game.VIEW with isLocal set. A tournament still in play
     * opens game.VIEW flagged as a tournament. A finished tournament does the same on large
     * tablets and opens postGame.VIEW elsewhere. All other games open game.VIEW with only the id.
     */
    protected void loadGame(final String gameId, boolean isLocal, boolean isTournament, boolean isGameOver) {
        Intents.Builder intentBuilder = new Intents.Builder("game.VIEW");
        intentBuilder.add("game.id", gameId);
        if (isLocal) {
            intentBuilder.add("game.isLocal", true);
            activity.startActivity(intentBuilder.toIntent());
        } else {
            if (isTournament && !isGameOver) {
                intentBuilder.add("game.isTournament", true);
            } else if (isTournament) {
                if (Config.isLargeTablet()) {
                    intentBuilder.add("game.isTournament", true);
                } else {
                    // Replacing the builder drops the id added earlier, so the next line adds it
                    // again.
                    intentBuilder = new Intents.Builder("postGame.VIEW");
                }
                intentBuilder.add("game.id", gameId);
            }
            activity.startActivity(intentBuilder.toIntent());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gamelist_menu, menu);

        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);

        if (bonusRolls != null) {
            bonusRolls.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // A custom action view handles its own clicks, so its clicks are sent on to the
            // activity's onOptionsItemSelected.
            bonusRolls.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onOptionsItemSelected(bonusRolls);
                }
            });
        }

        MenuItem aidInbox = menu.findItem(R.id.menu_aid_inbox);
        if (aidInbox != null) {
            // The aid inbox item shows only when aid requesting is enabled and Facebook is
            // authenticated.
            aidInbox.setVisible(Settings.getMutableBoolean(R.bool.aid_requesting_enabled) && FacebookHelper.getInstance().isAuthenticated());
        }

        MenuItem facebookItem = menu.findItem(R.id.menu_facebook);
        if (facebookItem != null) {
            // The Facebook item is visible exactly when the inbox item is not.
            facebookItem.setVisible(!aidInbox.isVisible());
        }

        MenuItem newGameItem = menu.findItem(R.id.menu_new_game);
        if (newGameItem != null) {
            newGameItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is invalidated, for example on inventory, achievement and aid
        // inbox events. It refreshes the bonus roll count and switches the inbox icon to its alert
        // version while accepted aid is waiting.
        MenuItem awardsItem = menu.findItem(R.id.menu_awards);
        if (awardsItem != null) {
            awardsItem.setVisible(true);
        }

        MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (bonusRolls != null) {
            View bonusRollView = bonusRolls.getActionView();
            if (bonusRollView != null) {
                TextView bonusRollTextView = (TextView) bonusRollView.findViewById(R.id.ab_badge_text);
                // Concatenating with an empty string turns the quantity into the badge text.
                bonusRollTextView.setText("" + InventoryManager.getQuantity(CommodityKey.BonusRolls));
            }
        }

        MenuItem inboxItem = menu.findItem(R.id.menu_aid_inbox);
        if (inboxItem != null) {
            inboxItem.setIcon(AidInboxManager.getInstance().getAcceptedCount() > 0 ?
                    R.drawable.ab_inbox_alert : R.drawable.ab_inbox);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The inbox and Facebook items reuse their click listeners with a null view, which those
        // listeners never read. Other items go to the superclass.
        if (item.getItemId() == R.id.menu_aid_inbox) {
            inboxListener.onClick(null);
        } else if (item.getItemId() == R.id.menu_facebook) {
            facebookListener.onClick(null);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(InventoryEvent inventoryEvent) {
        // Drops the banner once ads are off, then invalidates the menu so the bonus roll badge
        // shows the new quantity.
        if (!AdManager.adsEnabled() && adBanner != null) {
            adBanner.destroy();
        }

        try {
            getCheckedActivity().invalidateOptionsMenu();
        } catch (FragmentException e) {
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AidInboxManager.AidInboxChangeEvent event) {
        // Invalidating the menu refreshes the inbox icon in onPrepareOptionsMenu.
        activity.invalidateOptionsMenu();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(AchievementManager.AchievementEvent event) {
        try {
            // A detached fragment skips the refresh without logging.
            getCheckedActivity().invalidateOptionsMenu();
        } catch (FragmentException e) {
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(GameListUpdatedEvent event) {
        // Finishes update(): rebuilds the list from a copy of GameManager's summaries, then clears
        // updating and refreshes the UI.
        populateGamesList(new ArrayList<>(GameManager.getSummaries()));
        updateComplete();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BiggestWinnerUpdatedEvent event) {
        // Redraws the header's biggest-winner section.
        headerView.updateBiggestWinner();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BiggestWinnerResultsUpdatedEvent event) {
        // Shows the biggest-winner results dialog if BiggestWinner decides it should.
        BiggestWinner.showResultsIfShould(getFragmentManager());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(GameFragment.GameLoadedEvent event) {
        // Redraws the rows after a game has loaded.
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ChatChangeEvent event) {
        // A chat change starts a summary refresh, unless one is already running.
        update(false);
    }
    // endregion

    @Override
    public void onRefreshStarted(View view) {
        // The pull indicator is cleared in updateComplete once the refresh finishes.
        update(false);
    }

    /**
     * Posted at the end of onResume. As a non-static inner class, each instance also holds a
     * reference to this fragment.
     */
    public class MainMenuShownEvent {
        private BaseActivity activity;

        public BaseActivity getActivity() {
            return activity;
        }
    }
}
