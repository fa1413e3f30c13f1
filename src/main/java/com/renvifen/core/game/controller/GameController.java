/*
 * Drives one dice game on screen. It takes board actions through GameBoard.Callbacks, scores and
 * posts turns through GameManager, and shows confirm dialogs for rematch, forfeit and accepting a
 * challenge. Every server outcome funnels back into setGame, which re-reads the game from
 * GameManager, notifies the GameControllerCallbacks, posts any pending state and may prompt for
 * acceptance. The turnPosting and dialogShowing flags stop a second post or a second dialog. The
 * constructor registers on the event bus, so destroy must be called to unregister.
 */
package com.renvifen.core.game.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameUpdatedEvent;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.interfaces.TurnPostListener;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.game.ScoreCalculator;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class GameController implements GameBoard.Callbacks {

    private Activity activity;
    private DiceGame game;
    /**
     * Set by play and cleared by every TurnPostListener outcome; while it is true, setGame won't
     * start another post.
     */
    private boolean turnPosting;
    private GameControllerCallbacks callbacks;
    /**
     * Keeps displayPrompt to one dialog at a time; cleared only by a button press or a cancel.
     */
    private boolean dialogShowing;

    public GameController(Activity activity) {
        this.activity = activity;
        Application.getEventBus().register(this);
    }

    public DiceGame getGame() {
        return game;
    }

    @Override
    public void onPlay(DiceGame game, DiceGame.ScoreTypes type) {
        // A null game is ignored and nothing is posted.
        if (game != null) {
            // Score the current turn unless a pending state is already waiting to be posted
            // (in which case an autoplay must have happened).
            if (game.getActivePlayer().getState().isNeedsToPlay() == false) {
                // Make sure it's valid
                for (int i : game.getCurrentTurn()) {
                    // Every die must read 1 to 6; one bad value logs the whole game and abandons
                    // the play without posting.
                    if (i < 1 || i > 6) {
                        Application.getAnalytics().log(new Exception(
                            String.format("Trying to play invalid turn: type: %s state %s", type, game)));
                        return;
                    }
                }
                // The score depends on the chosen type, the dice, and whether the active player
                // has already played a five of a kind.
                int score = ScoreCalculator.calculate(type, game.getCurrentTurn(),
                    game.hasPlayedFiveOfKind(game.getActivePlayer()));
                // game.play applies the score locally and returns the state that gets posted.
                DiceState state = game.play(type, score);
                play(game, state);
            } else {
                // A state already marked as needing play is reposted as is, without rescoring.
                play(game, game.getActivePlayer().getState());
            }
        }
    }

    @Override
    public void showDialog(DialogType dialogType) {
        // Both handled types show a cancelable prompt with a single OK button; any other type
        // shows nothing.
        switch (dialogType) {
            case ALL_DICE_SELECTED:
                displayPrompt(activity.getString(R.string.fragment_gameboard_alert_all_dice_selected),
                    true, null, null, null);
                break;
            case NO_SCORE_SELECTED:
                displayPrompt(activity.getString(R.string.fragment_gameboard_alert_no_score_selected),
                    true, null, null, null);
                break;
        }
    }

    @Override
    public void onIncentivized() {
        if (callbacks != null) {
            callbacks.onIncentivized();
        }
    }

    private void play(DiceGame game, DiceState state) {
        showSpinner(R.string.playing_turn);
        // The flag is set before posting so that a setGame triggered during the post won't post
        // the same state again.
        turnPosting = true;
        GameManager.playTurn(game, state, getTurnPostListener());
    }

    /**
     * A fresh listener is shared by play, forfeit and decline; each outcome hides the spinner and
     * clears turnPosting.
     */
    private TurnPostListener getTurnPostListener() {
        return new TurnPostListener() {
            @Override
            public void onTurnPosted(String gameId, List<AchievementWithProgressDto> list) {
                hideSpinner();
                turnPosting = false;
                DiceGame game = GameManager.getGame(gameId);
                if (game != null) {
                    // The bonus-roll flag is reset on the cached game before the refresh reads it.
                    game.setPendingBonusRollUsed(false);
                    Application.getAnalytics().log(new OtherEvents.TurnPosted(game.getGameId()));
                }
                // Reloading may post again right away if the refreshed active state still needs to
                // play.
                setGame(gameId);

                if (callbacks != null) {
                    callbacks.onTurnPosted(list);
                }
            }

            @Override
            public void onConflict(String gameId) {
                hideSpinner();
                turnPosting = false;
                SafeToast.show(R.string.error_state_sync, Toast.LENGTH_SHORT);
                // After a conflict the game is reloaded from GameManager so the board shows the
                // stored state.
                setGame(gameId);
            }

            @Override
            public void onFailure(FailureReason reason) {
                hideSpinner();
                turnPosting = false;
                toastErrorForReason(reason);
            }
        };
    }

    /**
     * The reason is ignored; every failure shows the same message.
     */
    private void toastErrorForReason(FailureReason reason) {
        SafeToast.show(R.string.error_game_load_try_again, Toast.LENGTH_SHORT);
    }

    public void loadLocalGame(final String gameId) {
        // Nothing happens if GameManager holds no game for this id.
        setGame(gameId);
    }

    public void loadGame(final String newId) {
        setGame(newId);
    }

    public void promptRematch() {
        // The game is captured when the prompt opens, so the click acts on that game even if
        // this.game changes later.
        final DiceGame game = this.game;
        displayPrompt(activity.getString(R.string.fragment_gameboard_confirm_rematch), true, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                rematch(game);
            }
        }, new DialogInterface.OnClickListener() {

            // The empty listener only exists so that a No button is shown.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        }, null);
    }

    public void promptForfeit() {
        final DiceGame game = this.game;
        displayPrompt(activity.getString(R.string.fragment_gameboard_confirm_forfeit), true, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                forfeit(game);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, null);
    }

    private void forfeit(DiceGame game) {
        showSpinner(R.string.forfeiting);
        // Sends the device player's state version. turnPosting isn't set here, though the listener
        // clears it.
        GameManager.forfeit(game, game.getDevicePlayer().getStateVersion(), getTurnPostListener());
    }

    public void promptAccept() {
        final DiceGame game = this.game;
        // The opponent's display name fills the "name" slot in the message.
        displayPrompt(Res.phrase(R.string.fragment_gameboard_confirm_challenge).put("name",
            game.getOpponentPlayer().getDisplayName()).format(),
            false, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirm(game);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                decline(game);
            }
        }, null);
    }

    private void decline(DiceGame game) {
        showSpinner(R.string.declining);
        GameManager.decline(game, getTurnPostListener());
    }

    private void confirm(DiceGame game) {
        // Only local: the game is marked accepted and saved, with no spinner and no server call in
        // this method.
        game.setGameAccepted(true);
        GameManager.save(game);
    }

    private void displayPrompt(CharSequence msg, boolean cancelable,
        final DialogInterface.OnClickListener positiveListener,
        final DialogInterface.OnClickListener negativeListener,
        final DialogInterface.OnCancelListener cancelListener) {
        // A request made while another dialog is showing is dropped, not queued.
        if (!dialogShowing) {
            dialogShowing = true;
            AlertDialog.Builder builder = new AlertDialogBuilder(activity);

            builder.setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(positiveListener != null ? R.string.yes : R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (positiveListener != null) {
                                // The caller's action runs before the dismiss and before the flag
                                // is cleared, so any prompt it opens itself is dropped.
                                positiveListener.onClick(dialog, id);
                            }
                            dialog.dismiss();
                            dialogShowing = false;
                        }
                    });

            if (negativeListener != null) {
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        negativeListener.onClick(dialog, id);
                        dialog.dismiss();
                        dialogShowing = false;
                    }
                });
            }

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The flag is cleared before the caller's cancel action runs.
                    dialogShowing = false;
                    if (cancelListener != null) {
                        cancelListener.onCancel(dialog);
                    }
                }
            });

            builder.show();
        }
    }

    private void rematch(DiceGame game) {
        showSpinner(R.string.rematching);
        // Once it loads, the new game usually has a different id, so setGame reports it through
        // onNewGameLoaded.
        GameManager.rematch(game, null, new LoadGameListener() {
            @Override
            public void onGame(String gameId) {
                hideSpinner();
                setGame(gameId);
            }

            @Override
            public void onFailure(FailureReason reason) {
                hideSpinner();
                SafeToast.show(R.string.error_game_load_try_again, Toast.LENGTH_SHORT);
            }
        });
    }

    private void showSpinner(int message) {
        SpinnerHelper.showSpinner(activity, message);
    }

    private void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    private void setGame(String gameId) {
        // An id that GameManager doesn't know leaves the current game untouched.
        DiceGame game = GameManager.getGame(gameId);
        if (game != null) {
            setGame(game);
        }
    }

    private void setGame(DiceGame game) {
        DiceGame oldGame = this.game;
        this.game = game;
        // onNewGameLoaded fires only when a previous game with another id was showing. For
        // example, old "A" and new "B" gives a new load, while no old game or the same id gives
        // onGameLoaded.
        if ((oldGame != null && !oldGame.getGameId().equals(game.getGameId()))) {
            if (callbacks != null)
                callbacks.onNewGameLoaded(game);
        } else {
            if (callbacks != null)
                callbacks.onGameLoaded(game);
        }

        // Start our turn if we need to
        if (!turnPosting && game.getActivePlayer().getState() != null
            && game.getActivePlayer().getState().isNeedsToPlay()) {
            // This runs after the callbacks, so listeners see the game before its pending turn is
            // posted.
            play(game, game.getActivePlayer().getState());
        }

        // Checked on every refresh; dialogShowing stops duplicate prompts.
        if (shouldPromptAccept(game)) {
            promptAccept();
        }
    }

    private static boolean shouldPromptAccept(DiceGame game) {
        // All four must hold: the id is not "-1", this user is player 2, the game is unaccepted
        // and its status is 1.
        return !"-1".equals(game.getGameId())
            && Preferences.getInstance().getUserId() == game.getPlayer2().getUserId()
            && !game.isGameAccepted()
            && game.getStatus() == 1;
    }

    public void setCallbacks(final GameControllerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void onEventMainThread(GameUpdatedEvent event) {
        // Events for other games, or any event before a game is set, are ignored.
        if (game != null && game.getGameId().equals(event.gameId)) {
            setGame(event.gameId);
        }
    }

    public void destroy() {
        // Clearing the game makes later update events do nothing.
        game = null;
        Application.getEventBus().unregister(this);
    }

    public boolean isAdTurn() {
        boolean isAdTurn = false;

        if (game.isTournament()) {
            // The setting is split on commas with optional whitespace around them; for example "3,
            // 7,10" gives ["3","7","10"].
            List<String> turnToShowAds = Arrays.asList(
                Settings.getMutableString(R.string.tournament_turns_to_show_ads).split("\\s*,\\s*"));
            // Uses player 1's turn count whichever player is active, so with a count of 7 and the
            // list above the result is true. Non-tournament games always return false.
            isAdTurn = turnToShowAds.contains(String.valueOf(game.getPlayer1().getState().getTurnCount()));
        }

        return isAdTurn;
    }

    public void onInventoryChanged() {
        if (game != null) {
            // Re-runs the full refresh, so the callbacks fire again and a pending turn or
            // acceptance prompt can start.
            setGame(game);
        }
    }
}
