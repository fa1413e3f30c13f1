/*
 * A RelativeLayout for a dice game screen that links its inflated score board, header and footer
 * to itself as their listener and adds an overlay view on top. After init(activity) sets up two
 * purchasing managers and the listeners, loadGame pushes each game state to the three children and
 * clears any pending score choice. On a new game, or a change in the opponent's state version, it
 * slides down a panel showing the opponent's last roll. Footer actions roll or submit the game and
 * then reload it; score taps are kept as a pending choice and previewed on the score board. Play,
 * dialog and incentive events go to the Callbacks owner, and only one drop-down panel can be shown
 * at a time.
 */
package com.renvifen.dice.game.gameboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.controller.DialogType;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.LastRoll;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.game.ScoreCalculator;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooter;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooterListener;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeader;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeaderListener;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoard;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoardListener;
import com.renvifen.dice.game.gameboard.moments.AchievementWinMoment;
import com.renvifen.dice.game.gameboard.moments.FirstFiveOfAKind;
import com.renvifen.dice.game.gameboard.moments.FiveOfAKind;
import com.renvifen.dice.game.gameboard.moments.MultipleFiveOfAKind;
import com.renvifen.dice.game.gameboard.overlay.GameboardOverlay;
import com.renvifen.dice.game.gameboard.overlay.GameboardOverlayImpl;
import com.renvifen.dice.game.gameboard.widgets.OpponentDiceTray;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GameBoard extends RelativeLayout
		implements GameBoardFooterListener, GameBoardHeaderListener, ScoreBoardListener {

	/**
	 * How long the turns-left panel stays visible after its slide-in ends, 2000 ms, before it
	 * slides up again.
	 */
	public static final long TURNS_REMAINING_DROPDOWN_DISPLAY_TIME = TimeUnit.SECONDS.toMillis(2);

	/**
	 * Found by id in onFinishInflate, so it stays null until inflation has finished.
	 */
	private ScoreBoard scoreBoard;
	private GameBoardHeader header;
	private GameBoardFooter footer;
	private GameboardOverlay overlay;
	/**
	 * Set in init and used for toasts, win moments and starting activities; init casts it to
	 * BaseActivity, so it must be one.
	 */
	private Activity activity;
	private DiceGame game;
	private Callbacks callbacks;

	/**
	 * Most recently tapped score
	 */
	private DiceGame.ScoreTypes pendingSelection;
	private GenericPurchasingManager purchasingManager;
	private CyderoPurchasingManager cyderoManager;

	public GameBoard(Context context) {
		super(context);
	}

	public GameBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The layout must contain children with these ids that implement these interfaces;
		// otherwise the cast fails here or init later hits a null.
		scoreBoard = (ScoreBoard)findViewById(R.id.scoreboard);
		header = (GameBoardHeader)findViewById(R.id.header);
		footer = (GameBoardFooter)findViewById(R.id.footer);

		//Setting up the overlay object so that I can keep a reference to it internally.
		GameboardOverlayImpl overlay = new GameboardOverlayImpl(getContext()).setGameboard(this);
		// Added after the inflated children, so it is drawn on top of them.
		addView(overlay);
		this.overlay = overlay;
	}

	/**
	 * Must run after inflation and before loadGame or any roll, because it registers this view as
	 * the listener of all three children.
	 */
	public void init(Activity activity) {
		this.activity = activity;

		purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
		purchasingManager.initialize(activity, (BaseActivity) activity, new DefaultPurchasingListener());

		cyderoManager = new CyderoPurchasingManager();
		cyderoManager.initialize(activity, (BaseActivity) activity, new DefaultPurchasingListener());

		header.setListener(this);
		footer.setListener(this);
		scoreBoard.setScoreBoardListener(this);
		footer.init(activity);
	}

	public void loadGame(DiceGame game) {
		// Both checks compare against the previous game, so they must run before the field is
		// replaced. For example, the same id with the opponent's version going from 4 to 5 counts
		// as an opponent turn, while the same id and version shows no panel.
		if (this.game == null || !this.game.getGameId().equals(game.getGameId())) {
			onNewGameLoaded(game);
		} else if (game.getOpponentPlayer().getStateVersion() != this.game.getOpponentPlayer().getStateVersion()) {
			onOpponentPlayedTurn(game);
		}

		this.game = game;
		// Cleared on every load, including the reloads after roll and play, so a tap made before a
		// reload is never submitted.
		this.pendingSelection = null;

		scoreBoard.loadGame(game);
		header.loadGame(game);
		footer.loadGame(game);
	}

	private void onOpponentPlayedTurn(DiceGame game) {
		showTurnsLeftDropDown(game);
	}

	private void onNewGameLoaded(DiceGame game) {
		scoreBoard.onNewGameLoaded();
		showTurnsLeftDropDown(game);
	}

	private void showTurnsLeftDropDown(final DiceGame game) {
		// Shown only for games that are not local and not tournaments, and only when isTheirTurn
		// is false.
		if (!game.isLocal() && !game.isTournament() && !game.isTheirTurn()) {
			View parenView = LayoutInflater.from(getContext()).inflate(R.layout.gameboard_turns_left_dropdown, this, false);
			TextView turnsLeft = (TextView)parenView.findViewById(R.id.turns_left);
			// Counts turns for whichever player has the stored user id, falling back to player 2.
			turnsLeft.setText(getTurnsLeftText(game.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ? game.getPlayer1() : game.getPlayer2()));

			final LastRoll lastRoll = game.getOpponentPlayer().getLastRoll();
			parenView.findViewById(R.id.previous_move).setVisibility(View.VISIBLE);
			// With no last roll, the panel is inflated but never added, so nothing appears.
			if (lastRoll != null) {
				CharSequence previousMove = Res.phrase(R.string.fragment_gameboard_dropdown_x_played_x_on_x).put("name", game.getOpponentName())
				  .put("score", lastRoll.getPoints())
				  .put("row", lastRoll.getScoreType().toPrettyString())
				  .format();
				TextView lastMove = ((TextView)parenView.findViewById(R.id.previous_move));
				lastMove.setText(previousMove);

				final OpponentDiceTray tray = (OpponentDiceTray)parenView.findViewById(R.id.opponent_tray);
				showDropDown(parenView, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// The opponent's dice roll in as the panel starts to slide; if the roll
						// has no dice, the tray is hidden.
						int[] dice = lastRoll.getDice();
						if (dice != null) {
							tray.animateRollIn(dice, game.getOpponentEquippedDice());
						} else {
							tray.setVisibility(GONE);
						}
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						// Keeps the panel up for the display time after it finishes sliding in,
						// then hides it with the default slide-up animation.
						getHandler().postDelayed(new Runnable() {
							@Override
							public void run() {
								hideDropDown(null);
							}
						}, TURNS_REMAINING_DROPDOWN_DISPLAY_TIME);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
			}
		}
	}

	/* GameBoardFooterListener Methods */

	@Override
	public void onPlay() {
		// Submits when a score is picked or the active player's state says it needs to play; with
		// no choice and no such flag, it shows the no-score dialog instead.
		if (pendingSelection != null || (game.getActivePlayer().getState() != null && game.getActivePlayer().getState().isNeedsToPlay())) {
			if (callbacks != null) {
				callbacks.onPlay(game, pendingSelection);
			}
			pendingSelection = null;
		} else {
			showDialog(DialogType.NO_SCORE_SELECTED);
		}
		loadGame(game);
	}

	@Override
	public void onRoll() {
		roll(false);
	}

	@Override
	public void onBonusRoll() {
		roll(true);
	}

	public void roll(boolean isBonusRoll) {
		// Without a loaded game there is nothing to roll, so it warns the player and closes the
		// activity.
		if (game == null) {
			Toast.makeText(activity, R.string.error_game_load, Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			try {
				// Rolls five dice for the active player and saves the game before the win moment
				// and the reload, so both see the new dice.
				game.roll(footer, 5, game.getActivePlayer(), isBonusRoll);
				GameManager.save(game);
				show5OKMomentIfShould();
				loadGame(game);
			} catch (IllegalArgumentException e) {
				SafeToast.show(R.string.error_roll, Toast.LENGTH_LONG);
				Application.getAnalytics().log(e);
				// A failed roll resets the turn and redraws a local game; for other games it drops
				// the cached copy kept under the game id.
				if (game.isLocal()) {
					game.resetTurn();
					loadGame(game);
				} else {
					GameManager.clearCachedGame(game.getGameId());
				}
			}
		}
	}

	public void show5OKMomentIfShould() {
		DicePlayer user = game.getActivePlayer();
		// Scores the current dice as five of a kind; 50 means all five dice match.
		int fiveOKScore = ScoreCalculator.calculate(DiceGame.ScoreTypes.KIND5, user.getState().getCurrentTurn(), false);

		// A stored score of 0 blocks the moment, while an open row (negative, by the test in
		// onScoreClicked) or an earlier 50 lets it show. For example, five 4s with the row still
		// open shows a moment.
		if (fiveOKScore == 50 && user.getState().getScore(DiceGame.ScoreTypes.KIND5) != 0) {

			WinMoment five;

			// The tutorial always gets the plain moment, an earlier 50 gets the repeat moment, and
			// the first five of a kind recorded by LimitedEvent gets the first-time moment.
			if ("tutorial".equals(game.getGameId())) {
				five = new FiveOfAKind(activity);
			} else if (user.getState() != null && user.getState().getScore(DiceGame.ScoreTypes.KIND5) == 50) {
				five = new MultipleFiveOfAKind(activity);
			} else if (LimitedEvent.isFirst("first_five_of_a_kind")) {
				five = new FirstFiveOfAKind(activity);
			} else {
				five = new FiveOfAKind(activity);
			}
			five.show();
		}
	}

	@Override
	public void onBuyBonusRolls() {
		// The handler returns false for every intent; only when FastTrack returns false does the
		// store open, with a push transition.
		if (!FastTrack.doFastTrack((BaseActivity) activity, purchasingManager, cyderoManager, new IntentHandler() {
			@Override
			public boolean handleIntent(Intent intent) {
				return false;
			}
		}, FastTrack.FastTrackLayout.UI_PRESENTATION_MULTIPLE, Enums.IapContext.IN_GAME)) {
			Intents.Builder intentBuilder = new Intents.Builder("store.VIEW");
			activity.startActivity(intentBuilder.toIntent());
			activity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
		}
	}

	@Override
	public void onDieToggled(int die, boolean highlighted) {

	}

	/* End GameBoardFooterListener methods */

	@Override
	public void showDialog(DialogType dialog) {
		// Forwards without a null check, so callbacks must be set before any dialog is requested.
		callbacks.showDialog(dialog);
	}

	@Override
	public void onIncentivized() {
		callbacks.onIncentivized();
	}

	@Override
	public void onScoreClicked(DiceGame.ScoreTypes score) {
		// A tap counts only when a game is loaded, it is really the user's turn, at least one move
		// has been made in the turn, and the row's stored score is negative, meaning it is still
		// open.
		if (game != null && game.isReallyYourTurn() && game.getActivePlayer().getState() != null
		  && game.getActivePlayer().getState().getMove() > 0 && game.getActivePlayer().getState().getScore(score) < 0) {

			Media.play(R.raw.button_click);

			pendingSelection = score;
			scoreBoard.setPendingScore(pendingSelection, calculatePendingScore(score));
		}
	}

	private int calculatePendingScore(DiceGame.ScoreTypes score) {
		// Previews the row using the current dice and whether the active player has already played
		// a five of a kind.
		return ScoreCalculator.calculate(score, game.getCurrentTurn(),
		  game.hasPlayedFiveOfKind(game.getActivePlayer()) );
	}

	public void setCallbacks(Callbacks callbacks) {
		this.callbacks = callbacks;
	}

	public void destroy() {
		purchasingManager.destroy();
	}

	@Override
	public void onAvatarClicked(long userId) {
		Intents.Builder intentBuilder = new Intents.Builder("stats.VIEW");
		// The opponent id is attached only for games that are not local and not tournaments.
		if(!game.isLocal() && !game.isTournament()) {
			intentBuilder.add("key.opponent_id", game.getOpponentId());
		}
		activity.startActivity(intentBuilder.toIntent());
	}

	/**
	 * The panel now shown; it stays non-null from showDropDown until the frame after its hide
	 * animation ends.
	 */
	private View dropDown;

	public void showDropDown(View view, Animation anim) {
		// While a panel is shown, a new request is ignored: its view is never added and its
		// listener is never called.
		if (dropDown == null) {
			dropDown = view;
			indexOfChild((View) scoreBoard);
			RelativeLayout.LayoutParams params;
			if (view.getLayoutParams() != null) {
				// Copies any layout params from inflation so the panel keeps its inflated size,
				// then places it below the header, centred.
				params = new RelativeLayout.LayoutParams(view.getLayoutParams());
			} else {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}
			params.addRule(RelativeLayout.BELOW, R.id.header);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			view.setLayoutParams(params);
			// Index 1 draws the panel above the first child and below later children, including
			// the overlay.
			addView(view, 1);
			view.startAnimation(anim);
		}
	}

	public void showDropDown(View view, int animRes, Animation.AnimationListener callback) {
		Animation anim = AnimationUtils.loadAnimation(Application.getContext(), animRes);
		if (anim != null) {
			anim.setAnimationListener(callback);
		}
		showDropDown(view, anim);
	}

	public void showDropDown(View view, Animation.AnimationListener callback) {
		showDropDown(view, R.animator.slide_down_in, callback);
	}

	public void hideDropDown(Animation anim, final Animation.AnimationListener callback) {
		// If a panel is shown, the animation must not be null. With no panel, the callback's end
		// is called at once so callers can still go on.
		if (dropDown != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if (callback != null) {
						callback.onAnimationStart(animation);
					}
				}

				@Override
				public void onAnimationEnd(final Animation animation) {
					// Hidden at once so the panel does not flash back before it is removed.
					dropDown.setVisibility(GONE);
					// Remove the view on the next frame instead of inside the animation callback
					post(new Runnable() {
						@Override
						public void run() {
							removeView(dropDown);
							// Cleared so the next showDropDown is accepted.
							dropDown = null;

							if (callback != null) {
								callback.onAnimationEnd(animation);
							}
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					if (callback != null) {
						callback.onAnimationRepeat(animation);
					}
				}
			});
			dropDown.startAnimation(anim);
		} else if (callback != null) {
			callback.onAnimationEnd(anim);
		}
	}

	public void hideDropDown(int animRes, Animation.AnimationListener callback) {
		Animation anim = AnimationUtils.loadAnimation(Application.getContext(), animRes);
		hideDropDown(anim, callback);
	}

	public void hideDropDown(Animation.AnimationListener callback) {
		hideDropDown(R.animator.slide_up_out, callback);
	}

	public interface Callbacks {
		public void onPlay(DiceGame game, DiceGame.ScoreTypes pendingSelection);
		public void showDialog(DialogType dialog);
		public void onIncentivized();
	}

	public void showAchievementWinMoment(List<AchievementWithProgressDto> achievementsCompleted, WinMoment.WinMomentListener listener) {
		AchievementWinMoment achievementWinMoment = new AchievementWinMoment(activity, achievementsCompleted, listener);
		achievementWinMoment.show();
	}


	public void showDailyAchievementToast(AchievementWithProgressDto dailyAchievemnt) {
		// Reuses the achievement moment for one achievement, changing its display to a bold
		// daily-achievement label before the title, white prize text and hidden flares.
		new AchievementWinMoment(activity, Arrays.asList(dailyAchievemnt)) {

			@Override
			protected void onDisplay() {
				super.onDisplay();

				// The index and views come from the AchievementWinMoment superclass.
				AchievementWithProgressDto dto = achievements.get(currentlyShowingAchievementIndex);
				TitleSubtitle subtitle = new TitleSubtitle(Res.getString(R.string.fragment_achievement_daily_achievement), dto.getTitle());
				subtitle.applySpan(new StyleSpan(1), null); // Set the first part to be BOLD
				prizeCount.setTextColor(GameBoard.this.getResources().getColor(android.R.color.white));
				achievementName.setText(subtitle.getText());
				achievementFlare1.setVisibility(INVISIBLE);
				achievementFlare2.setVisibility(INVISIBLE);
			}
		}.setOnShowSound(0).show();
	}

	public DiceGame getGame() {
		return game;
	}

	public GameboardOverlay getGameboardOverlay() {
		return overlay;
	}

	public ScoreBoard getScoreBoard() {
		return scoreBoard;
	}

	public GameBoardHeader getHeader() {
		return header;
	}

	public GameBoardFooter getFooter() {
		return footer;
	}

	private String getTurnsLeftText(DicePlayer player) {
		// A game has 13 turns, so a state with a turn count of 5 gives 8 turns left, and no state
		// gives 13; the plural form is chosen by that count.
		int turns = 13;
		if (player.getState() != null) {
			turns -= player.getState().getTurnCount();
		}

		return Res.pluralPhrase(R.plurals.x_turns_left, turns).format().toString();
	}
}
