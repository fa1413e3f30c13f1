/*
 * A panel that slides up after a turn and lists other games the player can play or nudge, one
 * suggested opponent, an optional rematch row and a new-game row. show() stores the active game id
 * and rebuilds the list, then slides the panel in on the UI thread; hide() slides it out, starting
 * from the current offset if the slide-in is still running. update() sorts GameManager summaries
 * into play and nudge lists, and updateList() merges them with suggested users into suggestionList
 * before rebuilding the rows on the UI thread, reusing the previous row views. Taps become intents
 * started through the hosting Activity, and starting them does nothing when the context is not an
 * Activity.
 */
package com.renvifen.core.game.eoto;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.invite.enums.InviteContext;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.push.PushController;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.social.aid.AidInboxFragment;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.widgets.ShadowedLinearLayoutTop;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class EotoView extends ShadowedLinearLayoutTop {
    /**
     * Id of the game the panel was last shown for. Summaries with this id are kept out of the play
     * and nudge lists, and the rematch button and rematch row read the game from it.
     */
    private String activeGameId;


    private View.OnClickListener newGameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	recordAnalytics("new_game_menu");
            Intents.Builder builder = new Intents.Builder("invite.VIEW");
            builder.add("invite.type", 3);
            builder.add("inviteContext", InviteContext.NewGame);
            builder.add("return.action", 1);
            startActivity(builder.toIntent());
        }
    };
    /**
     * The null check is needed because overridePendingTransition is called directly on the
     * Activity after the inbox is started.
     */
    private View.OnClickListener inboxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                recordAnalytics("aid_inbox");
                Intents.Builder builder = new Intents.Builder("aidInbox.VIEW")
                        .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom",
                                AidInboxFragment.SurfacedFrom.END_OF_TURN_OVERLAY);
                startActivity(builder.toIntent());
                getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            }
        }
    };
    /**
     * When GameManager has no summary for the active game, the click does nothing at all, not even
     * the analytics event.
     */
    private View.OnClickListener rematchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DiceGameSummary summary = GameManager.getSummary(activeGameId);
            if (summary != null) {
                recordAnalytics("rematch");
                GameManager.createGame(summary.getOpponentUserId(), Enums.StartContext.PostGameRematch,
                        gameCreateListener);
            }
        }
    };
    /**
     * Shared by the rematch button and by suggested-user challenges. On success it opens the new
     * game. On failure only WAITING_FOR_OPPONENT shows a message; any other reason just hides the
     * spinner.
     */
    private LoadGameListener gameCreateListener = new LoadGameListener() {
        @Override
        public void onGame(String gameId) {
            SpinnerHelper.hideSpinner();
            Intents.Builder builder = new Intents.Builder("game.VIEW");
            // Concatenating with "" turns a null id into the text "null" rather than passing null.
            builder.add("game.id", "" + gameId);
            startActivity(builder.toIntent());
        }

        @Override
        public void onFailure(FailureReason reason) {
            SpinnerHelper.hideSpinner();
            if (reason.extra == GameNotCreatedReason.WAITING_FOR_OPPONENT) {
                SafeToast.show(R.string.flow_create_game_when_opponent_found, Toast.LENGTH_LONG);
            }
        }

    };
    private ViewGroup entryContainer;
    private View giftsView;
    private View newGameView;

    private EOTOEntryView rematchView;
    private LayoutInflater inflater;
    private boolean isFirstRequestCompleted = false;
    /**
     * Starts as Hidden so the first slideIn runs; slideIn and slideOut both branch on this value,
     * and the animation listeners advance it.
     */
    private AnimationState animationState = AnimationState.Hidden;
    /**
     * updateList fills this list on the calling thread, and the posted UI runnable copies it
     * before iterating.
     */
    private List<GameListEntry> suggestionList = (Collections.<GameListEntry>synchronizedList(new ArrayList<GameListEntry>()));
    /**
     * These three lists keep the latest inputs, so setSuggestedUsers and setSuggestedGames can
     * each refresh with the other's stored lists. playGames.size() is also the count sent with
     * every analytics event.
     */
    private List<DiceGameSummary> nudgeGames = new ArrayList<DiceGameSummary>();
    private List<DiceGameSummary> playGames = new ArrayList<DiceGameSummary>();
    private List<SuggestedUser> suggestedUsers = new ArrayList<SuggestedUser>();
    /**
     * Rows built by the last rebuild. The next rebuild takes them from the front and hands them to
     * provider.recycle for reuse.
     */
    private List<EOTOEntryView> entryViews = new ArrayList<>();
    private EOTOEntryViewProvider provider = new EOTOEntryViewProvider();
    /**
     * Marking the panel Showing at the end makes later slideIn calls no-ops and lets slideOut
     * start from offset 0.
     */
    Animation.AnimationListener slideInListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animationState = AnimationState.Showing;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    };
    /**
     * At the end the view is set to GONE and marked Hidden, so the next show slides in again from
     * below.
     */
    Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
            animationState = AnimationState.Hidden;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    };

    private enum AnimationState {
        Showing,
        Hidden,
        AnimatingIn,
        AnimatingOut
    }

    public EotoView(Context context) {
        super(context);
    }

    public EotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The fixed views are created once here and reused. updateList re-adds newGameView, and
     * rematchView when it applies, on every rebuild because the rebuild clears the container.
     */
    @Override
    protected void onFinishInflate() {
        inflater = LayoutInflater.from(getContext());
        entryContainer = (ViewGroup) findViewById(R.id.entryContainer);
        giftsView = provider.createGiftsView(inflater, entryContainer);
        newGameView = provider.createNewGameView(inflater, entryContainer);
        rematchView = provider.createRematchView(inflater, entryContainer);
        giftsView.setOnClickListener(inboxListener);
        newGameView.setOnClickListener(newGameListener);
        rematchView.setOnClickListener(rematchListener);
    }

    /**
     * The list is rebuilt on the calling thread; only the slide is posted to the UI thread.
     * Without an Activity the list still updates but the panel never slides in.
     */
    public void show(DiceGame game) {
        setGame(game);

        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    slideIn();
                }
            });
        }
    }

    /**
     * Returns null when the context is not an Activity, and every caller treats null as nothing to
     * do.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context != null && context instanceof Activity) {
            context = (Activity) context;
        } else {
            context = null;
        }
        return (Activity) context;
    }

    public void hide() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    slideOut();
                }
            });
        }
    }

    /**
     * toggleDrawer(false) makes the entry container visible only if it is hidden; a visible
     * container is left as it is.
     */
    public void maximize() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    toggleDrawer(false);
                }
            });
        }
    }

    /**
     * Only NEW_TURN push events trigger a rebuild; other event types are ignored.
     */
    public void onEventMainThread(PushController.PushEvent event) {
        if (event.type == PushController.PushEvent.Type.NEW_TURN) {
            update();
        }
    }

    /**
     * game must be non-null, since its id is read straight away.
     */
    private void setGame(DiceGame game) {
        activeGameId = game.getGameId();
        update();
    }

    /**
     * The translation runs from one full view height below (fromY 1 relative to self) to the rest
     * position over 400 ms, and fillAfter keeps the final position. Only Showing skips it; during
     * AnimatingIn or AnimatingOut a new slide-in replaces the running animation. VISIBLE is
     * applied 10 ms after the animation starts.
     */
    private void slideIn() {
        if (animationState != AnimationState.Showing) {
            animationState = AnimationState.AnimatingIn;
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            animation.setFillAfter(true);
            animation.setDuration(400);
            animation.setAnimationListener(slideInListener);
            startAnimation(animation);
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    setVisibility(View.VISIBLE);
                }
            }, 10);
        }
    }

    private void slideOut() {
        Animation currentAnimation = getAnimation();
        // While still sliding in, the current vertical offset in pixels is read from the running
        // animation's matrix at the current animation time, so the slide-out continues from that
        // spot. For example, if the view is still 120 px below rest, y is 120 and the slide-out
        // runs from 120 px down to its full height. When Hidden or AnimatingOut, nothing happens.
        if (animationState == AnimationState.AnimatingIn) {
            Transformation transformation = new Transformation();
            float[] matrix = new float[9];
            // currentAnimation is the one set by slideIn's startAnimation, which is why
            // AnimatingIn implies it is non-null.
            currentAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            transformation.getMatrix().getValues(matrix);

            float y = matrix[Matrix.MTRANS_Y];

            currentAnimation.cancel();
            animateSlideOut(y);
        } else if (animationState == AnimationState.Showing) {
            animateSlideOut(0);
        }
    }

    /**
     * The start is absolute pixels and the end is one full view height, so a partial slide-out
     * still takes the full 400 ms.
     */
    private void animateSlideOut(float y) {
        animationState = AnimationState.AnimatingOut;
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, y, Animation.RELATIVE_TO_SELF, 1);
        animation.setAnimationListener(slideOutListener);
        animation.setDuration(400);
        startAnimation(animation);
    }

    private void update() {
        setSuggestedUsers(SuggestedUsersManager.getSuggestedUsers());

        Preferences prefs = Preferences.getInstance();
        List<DiceGameSummary> playGames = new ArrayList<DiceGameSummary>();
        List<DiceGameSummary> nudgeGames = new ArrayList<DiceGameSummary>();
        for (DiceGameSummary game: GameManager.getSummaries())
            if (!game.isLocal() && !game.isTournament() && !game.getGameId().equals(activeGameId)) {
                // Your turn is checked first, so a game counted as playable is never also offered
                // for nudging.
                if (game.isReallyYourTurn(prefs.getUserId())) {
                    playGames.add(game);
                } else if (game.isTheirTurn(prefs.getUserId())) {
                    // A game can be nudged once a day has passed since the last move or nudge
                    long now = new Date().getTime();
                    // remainingDiff is the milliseconds left before a nudge is allowed, where
                    // 86400000 is one day. For example, a last move 30 hours ago gives 86,400,000
                    // − 108,000,000 = −21,600,000. A nudge 2 hours ago then gives 86,400,000 −
                    // 7,200,000 = 79,200,000, so the game is not added. With no last-move date the
                    // value stays 0 and the game is added.
                    long remainingDiff = 0;
                    if (game.getLastMoveDate() != null)
                        remainingDiff = 86400000L - (now - game.getLastMoveDate().getTime());
                    // The last nudge is consulted only when the last move is more than a day old.
                    // A missing move date leaves 0, not a negative value, so any nudge date is
                    // skipped.
                    if (game.getLastNudge() != null && remainingDiff < 0)
                        remainingDiff = 86400000L - (now - game.getLastNudge().getTime());
                    if (remainingDiff <= 0) nudgeGames.add(game);
                }
            }
        // setSuggestedUsers already called updateList with the old game lists, so each update
        // posts two rebuilds, and the second one carries the new lists.
        setSuggestedGames(nudgeGames, playGames);
    }

    /**
     * Builds the order: play games sorted by DiceGameSummary's natural order, then nudge games as
     * given, then at most one suggested user. The passed playGames list is sorted in place.
     */
    public void updateList(List<SuggestedUser> suggestedUsers, List<DiceGameSummary> nudgeGames, List<DiceGameSummary> playGames) {
        suggestionList.clear();

        Collections.sort(playGames);
        for (DiceGameSummary game: playGames) {
            if (!game.getGameId().equals(activeGameId))
                suggestionList.add(game);
        }
        // Then the games that can be nudged
        suggestionList.addAll(nudgeGames);

        // Only the first suggested user is listed
        Iterator<SuggestedUser> users = suggestedUsers.iterator();
        if (users.hasNext()) {
            suggestionList.add(users.next());
        }

        // Rebuild the entry views on the UI thread
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The container is cleared and then refilled: the entry rows, the rematch row
                    // if the active game is over, and the new-game row last.
                    entryContainer.removeAllViews();

                    List<EOTOEntryView> tempEntryViews = new ArrayList<>();
                    // Iterating over a copy means another updateList clearing or refilling
                    // suggestionList does not disturb this loop.
                    List<GameListEntry> tempSuggestionList = new ArrayList<>(suggestionList);

                    for (final GameListEntry entry : tempSuggestionList) {
                        EOTOEntryView candidate = null;
                        // Old views are reused in order. Any surplus old views are dropped when
                        // entryViews is replaced below.
                        if (!entryViews.isEmpty())
                            candidate = entryViews.remove(0);

                        EOTOEntryView entryView = provider.recycle(inflater,
                                candidate, entryContainer, entry);
                        // The listener is set again on every row because a recycled view still
                        // carries its previous entry's listener.
                        entryView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onEntryClicked(entry);
                            }
                        });

                        entryContainer.addView(entryView);
                        tempEntryViews.add(entryView);
                    }
                    entryViews = tempEntryViews;

                    DiceGame activeGame = activeGameId != null ? GameManager.getGame(activeGameId) : null;

                    if (activeGame != null && activeGame.isGameOver()) {
                        rematchView.setRematch(activeGame);
                        entryContainer.addView(rematchView);
                    }
                    entryContainer.addView(newGameView);
                }
            });
        }
    }

    /**
     * Game summaries open a game or post-game screen. Suggested users either ask for confirmation
     * and create a game, or enter a tournament.
     */
    private void onEntryClicked(final GameListEntry entry) {
        if (entry instanceof DiceGameSummary) {
            boolean recent = ((DiceGameSummary) entry).isLocal();
            boolean isTournament = entry.isTournament();
            boolean isGameOver = entry.isGameOver();

            Intents.Builder builder = new Intents.Builder("game.VIEW");
            builder.add("game.id", ((DiceGameSummary) entry).getGameId());
            // Local games open with the isLocal flag and no analytics event.
            if (recent) {
                builder.add("game.isLocal", true);
                startActivity(builder.toIntent());
            } else {
                if (isTournament) {
                    recordAnalytics("play_tournament_turn");
                    // An unfinished tournament game opens with the tournament flag. A finished one
                    // does the same on large tablets; otherwise it opens the post-game screen
                    // instead.
                    if (!isGameOver)
                        builder.add("game.isTournament", true);
                    else {
                        if (Config.isLargeTablet()) {
                            builder.add("game.isTournament", true);
                        } else {
                            builder = new Intents.Builder("postGame.VIEW");
                            builder.add("game.id", ((DiceGameSummary) entry).getGameId());
                        }
                    }
                } else {
                    recordAnalytics("play_pvp_turn");
                }

                Intent intent = builder.toIntent();
                startActivity(intent);
            }
        } else if (entry instanceof SuggestedUser) {
            // The confirmation dialog and tournament entry both need the Activity, so without one
            // the tap is ignored.
            if (getActivity() == null) return;
            if (!entry.isTournament()) {
                recordAnalytics("challenge");
                // Choosing yes creates a game through gameCreateListener, which opens it on
                // success; choosing no just closes the dialog.
                new AlertDialogBuilder(getActivity())
                        .setCancelable(true)
                        .setTitle(R.string.fragment_gamelist_prompt_create_title)
                        .setMessage(Res.phrase(R.string.eoto_start_a_new_game_with_x).put("name", ((SuggestedUser) entry).getDisplayName()).format())
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GameManager.createGame(((SuggestedUser) entry).getId(),
                                        Enums.StartContext.AfterTurnOverlayRematchList,
                                        gameCreateListener);
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            } else {
                // A tournament suggestion enters the tournament directly, without a confirmation
                // prompt.
                recordAnalytics("enter_tournament");
                Tournaments.enterTournament(((SuggestedUser) entry).getTournamentId(), (BaseActivity) getActivity(),
                        Enums.StartContext.TournamentAfterTurn);
            }
        }
    }

    private void setSuggestedUsers(List<SuggestedUser> suggestedUsers) {
        this.suggestedUsers = suggestedUsers;
        updateList(suggestedUsers, nudgeGames, playGames);
    }

    private void setSuggestedGames(List<DiceGameSummary> nudgeGames, List<DiceGameSummary> playGames) {
        this.nudgeGames = nudgeGames;
        this.playGames = playGames;
        updateList(suggestedUsers, nudgeGames, playGames);
    }

    /**
     * collapse true hides a visible container and false shows a hidden one; any other combination
     * leaves it unchanged.
     */
    private void toggleDrawer(boolean collapse) {
        if (entryContainer.getVisibility() == View.VISIBLE && collapse || entryContainer.getVisibility() != View.VISIBLE && !collapse) {
            toggle(entryContainer);
        }
    }

    private void toggle(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no Activity the intent is silently dropped.
     */
    private void startActivity(Intent intent) {
        Activity activity = getActivity();
        if (activity != null)
            activity.startActivity(intent);
    }

    /**
     * Each event carries its type and the current number of playable games.
     */
    private void recordAnalytics(String type) {
        Application.getAnalytics().log(new DiceEvents.EndOfTurnOverlay(type, playGames.size()));
    }
}
