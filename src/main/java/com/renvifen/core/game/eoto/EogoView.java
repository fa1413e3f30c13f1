/*
 * Shows an overlay when a game ends, setting the user's and the opponent's name, score and avatar
 * side by side, with a result line and buttons to rematch or continue. show() fills the views from
 * a DiceGame, plays a staggered slide-in, loads the biggest-winner panel after a delay and, on
 * screens that are not large tablets, hides the action bar and top padding; hide() fades out and
 * restores both. The game field is shared by setGame, the rematch click and the end-of-animation
 * listener. The rematch button asks GameManager for a new game against the same opponent and opens
 * it in a new activity.
 */
package com.renvifen.core.game.eoto;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.views.BiggestWinnerEOGOView;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.promo.AppRater;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

public class EogoView extends RelativeLayout {
    private ImageView avatarView;
    private TextView usernameView;
    private TextView scoreView;

    private ImageView opponentAvatarView;
    private TextView opponentUsernameView;
    private TextView opponentScoreView;

    private ViewGroup playerContainer;
    private ViewGroup opponentContainer;

    private Button continueButton;
    private Button rematchButton;

    private TextView resultText;

    private View divider;

    /**
     * Set while the entry animation runs so a second show() in that time does not restart it;
     * cleared when the animator set ends.
     */
    boolean animating;

    private BiggestWinnerEOGOView biggestWinnerContainer;

	/**
	 * Null until show() is called; read later by the rematch button and the end-of-animation check
	 * for a win.
	 */
	DiceGame game;

	public EogoView(Context context) {
		super(context);
	}

	public EogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EogoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        resultText = (TextView) findViewById(R.id.resultText);

        playerContainer = (ViewGroup) findViewById(R.id.playerContainer);
        opponentContainer = (ViewGroup) findViewById(R.id.opponentContainer);

        // Child views are looked up inside their own containers, so the player and opponent
        // containers must exist in the layout first.
        avatarView = (ImageView) playerContainer.findViewById(R.id.avatar);
        usernameView = (TextView) playerContainer.findViewById(R.id.username);
        scoreView = (TextView) playerContainer.findViewById(R.id.score);

        opponentAvatarView = (ImageView) opponentContainer.findViewById(R.id.opponentAvatar);
        opponentUsernameView = (TextView) opponentContainer.findViewById(R.id.opponentUsername);
        opponentScoreView = (TextView) opponentContainer.findViewById(R.id.opponentScore);

        rematchButton = (Button) findViewById(R.id.rematchButton);
        continueButton = (Button) findViewById(R.id.continueButton);

        divider = findViewById(R.id.divider);

        biggestWinnerContainer = (BiggestWinnerEOGOView)findViewById(R.id.biggestWinnerContainer);

        rematchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the game stored by show(), so the button relies on show() having run before
                // it is clicked.
                rematch(game.getOpponentUserId());
            }
        });

        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Returning true consumes every touch on the overlay, so views beneath it do not react
        // while it is visible.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    private void showAppRater() {
        if (getActivity() != null) {
            AppRater.showIfNotShown(getActivity());
        }
    }

    /**
     * Returns the context only when it is an Activity, otherwise null, so steps that need an
     * activity are skipped when the view sits in a non-activity context.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context != null && context instanceof Activity) {
            context = (Activity)context;
        }
        else {
            context = null;
        }
        return (Activity)context;
    }

    /**
     * animateIn runs before setGame, but it only moves views to their starting offsets right away;
     * the animator set itself waits 600 ms, and the biggest-winner panel is filled after the same
     * 600 ms. new Handler() binds to the calling thread's looper, so show() must be called on a
     * thread with a looper, such as the UI thread.
     */
    public void show(final DiceGame game) {
        animateIn(600);
		setGame(game);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                biggestWinnerContainer.set(BiggestWinner.getCurrentSeason(), game);
            }
        }, 600);
        setVisibility(VISIBLE);

        // On screens that are not large tablets the overlay takes the whole screen, so the action
        // bar is hidden and the host, cast to BaseActivity, drops its top padding; hide() reverses
        // both.
        if (!Config.isLargeTablet() && getActivity() != null) {
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            ((BaseActivity)getActivity()).removeTopPadding();
        }

    }

    /**
     * Does nothing if already GONE. The fade ends by setting GONE and putting alpha back to 1;
     * without that reset the next show() would make the view visible but fully transparent.
     */
    public void hide() {
        if (getVisibility() != GONE) {
            Animator anim = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
            anim.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                    setAlpha(1.0f);

                    if (!Config.isLargeTablet() && getActivity() != null) {
                        ActionBar actionBar = getActivity().getActionBar();
                        if (actionBar != null) {
                            actionBar.show();
                        }
                        ((BaseActivity)getActivity()).setTopPadding();
                    }
                }
            });
            anim.start();
        }
    }

	private void setGame(DiceGame game){
        this.game = game;
        // The user is player 1 when player 1's id equals the stored user id, otherwise player 2,
        // and the opponent is whichever player is left.
        DicePlayer player = game.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ? game.getPlayer1() : game.getPlayer2();
        DicePlayer opponent = game.getPlayer1() == player ? game.getPlayer2() : game.getPlayer1();
        // The score goes to the leaderboard before the game-over check, so it is sent even when
        // the game has no game-over date.
        sendToGoogleLeaderboard(player.getScore());
        // Names, scores and avatars are only filled for a game with a game-over date; otherwise
        // the views keep whatever they showed before.
        if (game.getGameOverDate() != null) {
            setResultText(game, player, opponent);
            usernameView.setText(player.getDisplayName());
            opponentUsernameView.setText(opponent.getDisplayName());
            scoreView.setText("" + player.getScore());
            opponentScoreView.setText("" + opponent.getScore());
            Avatars.setAvatar(avatarView, player.getPictureUrlMedium());
            Avatars.setAvatar(opponentAvatarView, opponent.getPictureUrlMedium());
        }
	}

    /**
     * A winner id equal to the user's id shows a win; one equal to the opponent's shows a forfeit
     * when the resigning id is not -1 (e.g. resigning id 7) and a loss when it is -1. With no
     * winner, an unaccepted game shows who declined, naming the opponent, and an accepted one
     * shows a tie.
     */
    private void setResultText(DiceGame game, DicePlayer player, DicePlayer opponent) {

        // In an unaccepted game, player 2 is the one challenged, who is asked to accept or decline.
        final boolean isChallenged = !game.isGameAccepted() && player == game.getPlayer2();
        if (game.getWinningPlayerId() == player.getUserId()) {
            resultText.setText(R.string.eogo_you_won);
        }
        else if (game.getWinningPlayerId() == opponent.getUserId()) {
            if (game.getResigningPlayerId() != -1) {
                resultText.setText(R.string.eogo_you_forfeited);
            }
            else {
                resultText.setText(R.string.eogo_you_lost);
            }
        }
        else { // no winner
            if (!game.isGameAccepted()) {
                if (isChallenged) {
                    resultText.setText(Res.phrase(R.string.eogo_you_declined).put("name", opponent.getDisplayName()).format());
                }
                else {
                    resultText.setText(Res.phrase(R.string.eogo_x_declined).put("name", opponent.getDisplayName()).format());
                }
            }
            else {
                resultText.setText(R.string.eogo_you_tied);
            }
        }
    }


    /**
     * Starts only when no entry animation is running. Views first jump to offsets of 200 dp,
     * player views to the right, opponent views to the left, buttons down and the result up, then
     * an animator set brings them back. Each animation lasts 500 ms, with start delays of 100 ms
     * for the avatars, 200 for the names, 300 for the scores, 400 for the result and rematch and
     * 500 for continue, so the whole set ends 1000 ms after its own start delay; called from
     * show() with 600, that is 1600 ms after show().
     */
    private void animateIn(int delay) {
        if (!animating) {
            animating = true;
            final int shortDelay = 100;
            final int normalDelay = 100;

            final int animationDuration = 500;
            final int distance = Utils.pixelsFromDp(200);

            // set the default state
            {
                divider.setScaleY(0.0f);

                avatarView.setTranslationX(distance);
                usernameView.setTranslationX(distance);
                scoreView.setTranslationX(distance);

                opponentAvatarView.setTranslationX(-distance);
                opponentUsernameView.setTranslationX(-distance);
                opponentScoreView.setTranslationX(-distance);

                rematchButton.setTranslationY(distance);
                continueButton.setTranslationY(distance);

                resultText.setTranslationY(-distance);
                resultText.setAlpha(0.0f);
            }

            // The divider grows from zero height, with no start delay, as the others slide in.
            final Animator dividerAnim = ObjectAnimator.ofFloat(divider, "scaleY", 0.0f, 1.0f);
            final Animator avatarAnim = ObjectAnimator.ofFloat(avatarView, "translationX", distance, 0.0f);
            final Animator opponentAvatarAnim = ObjectAnimator.ofFloat(opponentAvatarView, "translationX", -distance, 0.0f);

            final Animator usernameAnim = ObjectAnimator.ofFloat(usernameView, "translationX", distance, 0.0f);
            final Animator opponentUsernameAnim = ObjectAnimator.ofFloat(opponentUsernameView, "translationX", -distance, 0.0f);

            final Animator scoreAnim = ObjectAnimator.ofFloat(scoreView, "translationX", distance, 0.0f);
            final Animator opponentScoreAnim = ObjectAnimator.ofFloat(opponentScoreView, "translationX", -distance, 0.0f);

            // The buttons and the result text bounce in over 50 px while fading from transparent,
            // layered on top of their larger starting offsets.
            final Animator rematchTrans = ObjectAnimator.ofFloat(rematchButton, "translationY", 50.0f, 0.0f);
            final Animator rematchAlpha = ObjectAnimator.ofFloat(rematchButton, "alpha", 0.0f, 1.0f);
            rematchTrans.setInterpolator(new BounceInterpolator());
            final AnimatorSet rematchAnim = new AnimatorSet();
            rematchAnim.playTogether(rematchTrans, rematchAlpha);

            final Animator continueTrans = ObjectAnimator.ofFloat(continueButton, "translationY", 50.0f, 0.0f);
            final Animator continueAlpha = ObjectAnimator.ofFloat(continueButton, "alpha", 0.0f, 1.0f);
            continueTrans.setInterpolator(new BounceInterpolator());
            final AnimatorSet continueAnim = new AnimatorSet();
            continueAnim.playTogether(continueTrans, continueAlpha);

            final Animator resultTrans = ObjectAnimator.ofFloat(resultText, "translationY", -50.0f, 0.0f);
            final Animator resultAlpha = ObjectAnimator.ofFloat(resultText, "alpha", 0.0f, 1.0f);
            resultTrans.setInterpolator(new BounceInterpolator());
            final AnimatorSet resultAnim = new AnimatorSet();
            resultAnim.playTogether(resultTrans, resultAlpha);

            avatarAnim.setInterpolator(new DecelerateInterpolator());
            opponentAvatarAnim.setInterpolator(new DecelerateInterpolator());
            usernameAnim.setInterpolator(new DecelerateInterpolator());
            opponentUsernameAnim.setInterpolator(new DecelerateInterpolator());
            scoreAnim.setInterpolator(new DecelerateInterpolator());
            opponentScoreAnim.setInterpolator(new DecelerateInterpolator());

            dividerAnim.setDuration(animationDuration);
            avatarAnim.setDuration(animationDuration);
            opponentAvatarAnim.setDuration(animationDuration);
            usernameAnim.setDuration(animationDuration);
            opponentUsernameAnim.setDuration(animationDuration);
            scoreAnim.setDuration(animationDuration);
            opponentScoreAnim.setDuration(animationDuration);
            rematchAnim.setDuration(animationDuration);
            continueAnim.setDuration(animationDuration);
            resultAnim.setDuration(animationDuration);


            avatarAnim.setStartDelay(shortDelay + normalDelay*0);
            opponentAvatarAnim.setStartDelay(shortDelay + normalDelay*0);
            usernameAnim.setStartDelay(shortDelay + normalDelay*1);
            opponentUsernameAnim.setStartDelay(shortDelay + normalDelay*1);
            scoreAnim.setStartDelay(shortDelay + normalDelay*2);
            opponentScoreAnim.setStartDelay(shortDelay + normalDelay*2);
            resultAnim.setStartDelay(shortDelay + normalDelay*3);
            rematchAnim.setStartDelay(shortDelay + normalDelay*3);
            continueAnim.setStartDelay(shortDelay + normalDelay*4);

            final AnimatorSet set = new AnimatorSet();
            set.playTogether(dividerAnim, avatarAnim, opponentAvatarAnim, usernameAnim, opponentUsernameAnim, scoreAnim, opponentScoreAnim, resultAnim, rematchAnim, continueAnim);
            // When the set ends the guard is cleared, and if the stored user won this game the
            // app-rating prompt is posted to the activity's UI thread.
            set.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    if (getActivity() != null && game != null && game.getWinningPlayerId() == Preferences.getInstance().getUserId()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAppRater();
                            }
                        });
                    }
                }
			});
            set.setStartDelay(delay);
            set.start();
        }

    }

	/**
	 * Shows a spinner and asks GameManager to create a game against userId with the post-game
	 * rematch start context. On success the spinner is hidden and a game.VIEW intent carrying the
	 * new game id is started; on failure the spinner is hidden and a long toast reports the load
	 * error.
	 */
	private void rematch(long userId) {
		showSpinner();
		GameManager.createGame(userId, Enums.StartContext.PostGameRematch, new LoadGameListener() {
			@Override
			public void onGame(String game) {
				SpinnerHelper.hideSpinner();
				Intents.Builder intent = new Intents.Builder("game.VIEW");
				intent.add("game.id", game);
				startActivity(intent.toIntent());
			}
			@Override
			public void onFailure(FailureReason reason) {
				SpinnerHelper.hideSpinner();
				SafeToast.show(R.string.error_game_load, Toast.LENGTH_LONG);
			}
		});
	}

    /**
     * Starting the activity is skipped when the view has no host Activity.
     */
    private void startActivity(final Intent intent){
        final Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * With no host Activity no spinner is shown, while the rematch request still goes ahead.
     */
    private void showSpinner() {
        final Activity context = getActivity();
        if (context != null) {
            SpinnerHelper.showSpinner(context);
        }
    }

    /**
     * The score is forwarded only when the host activity is a BaseActivity; in any other context
     * it is dropped.
     */
    private void sendToGoogleLeaderboard(int score) {
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity)activity).sendToGoogleLeaderboard(score);
        }
    }
}
