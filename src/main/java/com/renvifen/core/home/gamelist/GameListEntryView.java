/*
 * A list row that shows either a game summary or a suggested opponent, chosen by the runtime type
 * check in setModel, and turns taps into calls on an OnGameListEntryActionListener.
 * onFinishInflate must run before any setter, because it binds the child views that every setter
 * writes to. setGame and setSuggestedUser fill the detail view, button group, avatar and level
 * badge. setAlignment then reorders the children for whose turn it is, sliding them only when the
 * same entry is bound again. The listener is set separately and must be in place before any click,
 * since each handler calls it directly.
 */
package com.renvifen.core.home.gamelist;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.home.HomeTabletActivity;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.LevelBadge;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.game.GameFragment;
import com.renvifen.yahtzee.R;

import java.util.Date;

public class GameListEntryView extends ShadowedLinearLayout implements Populatable<GameListEntry> {
    protected LinearLayout background;
    /**
     * Tracks the current child order; starting at true means a first request for left alignment
     * does nothing.
     */
    private boolean leftAligned = true;
    protected View gameClickable;

    protected GameListButtonGroup actionButton;
    protected View actionButtonContainer;

    protected ImageView avatar;
    protected View pictureContainer;
    protected GameListEntryDetailView gameInfoContainer;
    private LevelBadge levelText;
    private OnGameListEntryActionListener actionListener;
    /**
     * Entry from the previous bind, because setModel assigns it only after setGame has run;
     * setTurnState compares against it to decide whether to animate.
     */
    private GameListEntry currentEntry;

    /**
     * Callbacks raised by row taps and button states; onNudge also receives the remaining wait in
     * milliseconds from getNudgeTimeLeft.
     */
    public interface OnGameListEntryActionListener {
        public void onRematch(DiceGameSummary entry);
        public void onNudge(DiceGameSummary entry, long nudgeTimeLeft);
        public void onPlay(DiceGameSummary entry);
        public void onStartGame(SuggestedUser user, GameListButtonGroup button);
        public void onEnterTournament(SuggestedUser user);
        public void onEnterTournament(DiceGameSummary diceGame);
        public void onDelete(DiceGameSummary entry);
    }

    public GameListEntryView(Context context) {
        super(context);
        if(isInEditMode()) {

        }
    }

    public GameListEntryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setActionListener(OnGameListEntryActionListener listener) {
        actionListener = listener;
    }

    /**
     * Binds a suggested opponent: always left aligned without animation, with the play-style
     * avatar background and the default row background.
     */
    public void setSuggestedUser(final SuggestedUser user) {
        gameInfoContainer.setText(user);
        actionButton.setEntry(user);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onStartGame(user, actionButton);
            }
        });
        // Must come after setOnClickListener, which itself marks the view clickable; reversing the
        // two calls would change the final clickable state.
        setClickable(false);
        Avatars.setAvatar(avatar, user);

        setAlignment(true, false);

        avatar.setBackgroundResource(R.drawable.selector_fragment_gamelist_avatar_background_action_play);
        gameInfoContainer.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // between tournament and regular suggestions.
        if(user == null || user.isTournament()) {
            levelText.setVisibility(View.INVISIBLE);
        } else {
            setLevel(user.getStarLevel());
        }

        background.setBackgroundResource(R.drawable.selector_fragment_gamelist_entry_background);
    }

    @Override
    public void setModel(GameListEntry gameListEntry) {
        actionButton.setListener(gameListButtonClickListener);

        if(gameListEntry instanceof DiceGameSummary) {
            setGame((DiceGameSummary) gameListEntry);
        }

        if(gameListEntry instanceof SuggestedUser) {
            setSuggestedUser((SuggestedUser) gameListEntry);
        }

        currentEntry = gameListEntry;
    }


    private void setLevel(int level) {
        levelText.setVisibility(View.VISIBLE);
        levelText.setLevel(level);
    }

    /**
     * Maps the tapped button's state to a callback. The casts assume nudge, play and rematch
     * states only appear on game summaries and start only on suggested users; any other pairing
     * throws ClassCastException.
     */
    GameListButton.GameListButtonClickListener gameListButtonClickListener = new GameListButton.GameListButtonClickListener() {
        @Override
        public void onClick(GameListEntry entry, GameListButton.ButtonState state) {
            switch (state) {
                case BUTTON_STATE_ENTER:
                    if (entry instanceof SuggestedUser) {
                        actionListener.onEnterTournament((SuggestedUser) entry);
                    } else if (entry instanceof DiceGameSummary) {
                        actionListener.onEnterTournament((DiceGameSummary) entry);
                    }
                    break;
                case BUTTON_STATE_NUDGE:
                    actionListener.onNudge((DiceGameSummary) entry, getNudgeTimeLeft((DiceGameSummary) entry));
                    // Dims the button at once as feedback that the nudge was sent.
                    actionButton.setAlpha(0.2f);
                    break;
                case BUTTON_STATE_PLAY:
                    actionListener.onPlay((DiceGameSummary) entry);
                    break;
                case BUTTON_STATE_REMATCH:
                    // Switches to loading before notifying, so the button shows progress while the
                    // rematch is handled.
                    actionButton.setState(GameListButton.ButtonState.BUTTON_STATE_LOADING);
                    actionListener.onRematch((DiceGameSummary) entry);
                    break;
                case BUTTON_STATE_START:
                    actionListener.onStartGame((SuggestedUser) entry, actionButton);
                    break;
                default:
                    break;
            }
        }
    };

    public void setGame(final DiceGameSummary game) {
        gameInfoContainer.setText(game);
        actionButton.setEntry(game);

        setBackground(game);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onPlay(game);
            }
        });

        // Finished games keep the row click handler but turn off plain clicks, and get a
        // long-press prompt; onDelete fires only on the positive button.
        if(game.isGameOver()) {
            setClickable(false);
            setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                    new AlertDialogBuilder(getContext())
                            .setTitle(R.string.fragment_gamelist_prompt_delete_title)
                            .setMessage(R.string.fragment_gamelist_prompt_delete_message)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            actionListener.onDelete(game);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
                    return true;
                }
            });
            // Same ordering rule as setClickable: setOnLongClickListener marks the view
            // long-clickable, and this call comes after it.
            setLongClickable(false);
        }

        Avatars.setAvatar(avatar, game, Preferences.getInstance().getUserId());

        setTurnState(game);

        // The opponent's level is shown only for remote, non-tournament games.
        if(!game.isLocal() && !game.isTournament()) {
            setLevel(game);
        } else {
            levelText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Games that are not your turn go right, with the game-over or their-turn background;
     * your-turn games go left. An unfinished tournament game always goes left with the your-turn
     * background, even when it is not your turn. A finished tournament game follows the normal
     * rule.
     */
    private void setTurnState(DiceGameSummary game) {
        if(!game.isReallyYourTurn(Preferences.getInstance().getUserId()) && !(game.isTournament() && !game.isGameOver())) {
            final int avatarBackground;
            if(game.isGameOver()) {
                avatarBackground = R.drawable.selector_fragment_gamelist_avatar_background_state_gameover;
            } else {
                avatarBackground = R.drawable.selector_fragment_gamelist_avatar_background_state_theirturn;
            }

            avatar.setBackgroundResource(avatarBackground);
            gameInfoContainer.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            setAlignment(false, currentEntry != null && currentEntry.equals(game));
        } else {
            avatar.setBackgroundResource(R.drawable.selector_fragment_gamelist_avatar_background_state_yourturn);
            gameInfoContainer.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            setAlignment(true, currentEntry != null && currentEntry.equals(game));
        }

    }

    /**
     * Does nothing when already in the requested order. Otherwise it rebuilds the children as
     * picture, info, button for left, or the reverse for right.
     */
    private void setAlignment(boolean left, boolean animate) {
        if(leftAligned != left) {
            leftAligned = left;

            background.removeAllViews();
            final Animator pictureSlide;
            final Animator buttonSlide;

            // Widths come from the last layout pass. With info 300, picture 80 and button 100, k =
            // 300 + 180/2 = 390 px.
            int k = gameInfoContainer.getWidth() + (pictureContainer.getWidth() + actionButtonContainer.getWidth())/2;

            if(left) {
                background.addView(pictureContainer);
                background.addView(gameInfoContainer);
                background.addView(actionButtonContainer);
            } else {
                // Negating k makes the picture enter from the left and the button from the right
                // when moving to the right-hand order.
                k = -k;
                background.addView(actionButtonContainer);
                background.addView(gameInfoContainer);
                background.addView(pictureContainer);
            }

            // Without animation the new order simply appears at the next layout pass.
            if(animate) {
                pictureSlide = ObjectAnimator.ofFloat(pictureContainer, "translationX", k,0);
                buttonSlide = ObjectAnimator.ofFloat(actionButtonContainer, "translationX", -k,0);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(pictureSlide,buttonSlide);
                set.start();
            }
        }
    }

    /**
     * Picks the opponent as whichever player's id is not the stored user id from Preferences.
     */
    private void setLevel(DiceGameSummary game) {
        DicePlayer user;

        if(game.getPlayer1Id() == Preferences.getInstance().getUserId()) {
            user = game.getPlayer2();
        } else {
            user = game.getPlayer1();
        }

        if(user != null) {
            setLevel(user.getLevel());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // background and gameClickable refer to the same view.
        background = (LinearLayout) findViewById(R.id.gameClickable);

        actionButton = (GameListButtonGroup) findViewById(R.id.gamelistButton);
        gameClickable = background;
        avatar = (ImageView) findViewById(R.id.gameUserPicture);
        pictureContainer = findViewById(R.id.pictureContainer);
        gameInfoContainer = (GameListEntryDetailView) findViewById(R.id.gameInfoContainer);
        actionButtonContainer = findViewById(R.id.actionButtonContainer);
        levelText = (LevelBadge) findViewById(R.id.levelText);
    }

    /**
     * On large tablets inside HomeTabletActivity, highlights the row whose game id matches the
     * game open in the game fragment. Every other case sets the default selector, which resets
     * rows that were recycled from a highlighted game.
     */
    protected void setBackground(DiceGameSummary game) {
        if(Config.isLargeTablet()) {
            final Context c = getContext();
            if(c instanceof HomeTabletActivity) {
                final HomeTabletActivity activity = (HomeTabletActivity) c;
                final GameFragment currentGame = activity.getCurrentGameFragment();
                if(currentGame != null) {
                    final DiceGame currentlyLoadedGame = currentGame.getCurrentlyLoadedGame();
                    if(currentlyLoadedGame != null && currentlyLoadedGame.getGameId().equals(game.getGameId())) {
                        background.setBackgroundResource(R.drawable.home_gamelist_game_background_blue);
                        return;
                    }
                }
            }
        }
        background.setBackgroundResource(R.drawable.selector_fragment_gamelist_entry_background);
    }

    /**
     * Returns the milliseconds left until a nudge is allowed: one day from the last move, or, if
     * that has passed and a nudge exists, one day from the last nudge. For example, a last move 30
     * h ago gives -6 h, and a last nudge 2 h ago then gives 22 h. With no last-move date the
     * result stays 0.
     */
    public static long getNudgeTimeLeft(DiceGameSummary entry) {
        final long now = new Date().getTime();
        long timeLeft = 0l;

        // 86400000 ms = one day
        if(entry.getLastMoveDate() != null) {
            timeLeft = 86400000L - (now - entry.getLastMoveDate().getTime());
        }

        if(entry.getLastNudge() != null) {
            if(timeLeft < 0) {
                timeLeft = 86400000L - (now - entry.getLastNudge().getTime());
            }
        }

        return timeLeft;
    }

}
