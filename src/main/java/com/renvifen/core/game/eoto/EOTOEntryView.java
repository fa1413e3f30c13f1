/*
 * Renders one row with an image, a title, a subtitle and a level badge, filled in one of several
 * modes: a fixed gifts row, a fixed new-game row, a rematch row built from a DiceGame, or a
 * game-list row through setModel, which picks a game summary or a suggested user by runtime type.
 * The child views are found in onFinishInflate, so the view must be inflated from a layout holding
 * those ids before any mode is applied. Each mode sets the image background, title, subtitle and
 * badge visibility on its own, so switching a row from one mode to another overwrites these.
 */
package com.renvifen.core.game.eoto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.LevelBadge;
import com.renvifen.yahtzee.R;

public class EOTOEntryView extends LinearLayout implements Populatable<GameListEntry> {
	ImageView image;
	TextView title;
	TextView subTitle;
	private LevelBadge levelBadge;

	public EOTOEntryView(Context context) {
		super(context);
	}

	public EOTOEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EOTOEntryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		image = (ImageView) findViewById(R.id.imageButton);
		// The title id comes from the font library's resource class rather than the app's own R,
		// so the layout's title view must use that library id.
		title = (TextView) findViewById(com.cydero.fontain.R.id.title);
		subTitle = (TextView) findViewById(R.id.subtitle);
		levelBadge = (LevelBadge) findViewById(R.id.level_badge);
	}

	/**
	 * Fixed gifts row: CENTER scale shows the icon at its own size inside the dark circle, the
	 * subtitle is set to an empty string so no earlier text is left behind, and GONE removes the
	 * badge's space from the layout.
	 */
	public void setGifts(){
		image.setImageResource(R.drawable.eot_icon_gifts);
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setBackgroundResource(R.drawable.selector_widget_button_primary_dark_circle_background);
		String mainText = FontViewUtils.capitalizeCharSequence(getResources().getString(R.string.gifts), 2).toString();
		String subText = "";
		title.setText(mainText);
		subTitle.setText(subText);
		levelBadge.setVisibility(View.GONE);

	}

	/**
	 * Fixed new-game row: the title is the plural form of the buddy string chosen for a quantity
	 * of 2 and then capitalized; the subtitle colour is taken from a state-list selector, so it
	 * changes with the row's pressed or selected state.
	 */
	public void setNewGame(){
		image.setImageResource(R.drawable.eot_icon_match_me);
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setBackgroundResource(R.drawable.selector_widget_button_primary_light_circle_background);
		String mainText = Res.getQuantityString(R.plurals.buddy, 2);
		mainText = FontViewUtils.capitalizeCharSequence(mainText, 2).toString();
		title.setText(mainText);
		subTitle.setText(R.string.eoto_rematch);
		subTitle.setTextColor(getResources().getColorStateList(R.color.selector_fragment_gamelist_text_subtitle));
		levelBadge.setVisibility(View.GONE);
	}

	/**
	 * Rematch row for the opponent of the given game; MATRIX scale is set before the avatar is
	 * loaded, and the avatar is picked using the stored user id to tell the user's side from the
	 * opponent's. getOpponentPlayer() must return a player here, since its level is read without a
	 * null check.
	 */
	public void setRematch(DiceGame rematch){
		image.setScaleType(ImageView.ScaleType.MATRIX);
		Avatars.setAvatar(image, rematch, Preferences.getInstance().getUserId());
		levelBadge.setVisibility(View.VISIBLE);
		image.setBackgroundResource(R.drawable.selector_fragment_gamelist_avatar_background_state_yourturn);
		subTitle.setTextColor(getResources().getColorStateList(R.color.selector_fragment_gamelist_text_subtitle));
		String mainText = rematch.getOpponentName();
		String subText = getResources().getString(R.string.rematch);
		title.setText(mainText);
		subTitle.setText(subText);

		levelBadge.setLevel(rematch.getOpponentPlayer().getLevel());
		levelBadge.setVisibility(View.VISIBLE);
	}

	@Override
	public void setModel(GameListEntry gameListEntry) {
		image.setScaleType(ImageView.ScaleType.MATRIX);

		levelBadge.setVisibility(View.VISIBLE);
		if(gameListEntry instanceof DiceGameSummary) {
			DiceGameSummary summary = (DiceGameSummary) gameListEntry;
			setSummary(summary);
		} else if (gameListEntry instanceof SuggestedUser){
			SuggestedUser suggestedUser = (SuggestedUser) gameListEntry;
			setSuggestedUser(suggestedUser);
		}
	}

	/**
	 * A tournament suggestion hides the badge with INVISIBLE, so its space stays and the row keeps
	 * its width, and shows the enter text; any other suggestion shows its level and the start-game
	 * text.
	 */
	private void setSuggestedUser(SuggestedUser suggestedUser) {
		image.setBackgroundResource(R.drawable.selector_fragment_gamelist_avatar_background_action_play);

		subTitle.setTextColor(getResources().getColorStateList(R.color.selector_fragment_gamelist_text_subtitle));
		title.setText(suggestedUser.getDisplayName());
		subTitle.setText(suggestedUser.isTournament() ? R.string.enter : R.string.start_game);

		Avatars.setAvatar(image, suggestedUser);
		if (suggestedUser.isTournament()) {
			levelBadge.setVisibility(View.INVISIBLE);
		}
		else {
			levelBadge.setVisibility(View.VISIBLE);
			levelBadge.setLevel(suggestedUser.getLevel());
		}
	}

	/**
	 * The opponent is player 2 when player 1's id equals the stored user id, otherwise player 1;
	 * e.g. with user id 42 and player1Id 42 the badge shows player 2's level.
	 */
	private void setSummary(DiceGameSummary diceGameSummary) {
		Avatars.setAvatar(image, diceGameSummary, Preferences.getInstance().getUserId());
		DicePlayer opponent;
		if (diceGameSummary.getPlayer1Id() == Preferences.getInstance().getUserId()) {
			opponent = diceGameSummary.getPlayer2();
		} else {
			opponent = diceGameSummary.getPlayer1();

		}
		// A null opponent leaves the badge's previous level in place.
		if (opponent != null) {
			levelBadge.setLevel(opponent.getLevel());
		}
		String mainText = "";
		// Title precedence is tournament, then local game, then opponent name; a tournament whose
		// details Tournaments.getDto cannot find falls back to the generic tournament string.
		if (diceGameSummary.isTournament()) {
			levelBadge.setVisibility(View.INVISIBLE);
			TournamentDto dto = Tournaments.getDto(diceGameSummary.getTournamentId());
			if (dto == null) {
				mainText = Application.getContext().getString(R.string.tournament);
			}
			else {
				mainText = dto.getName();
			}
		}
		else if (diceGameSummary.isLocal()) {
			levelBadge.setVisibility(View.INVISIBLE);
			mainText = Application.getContext().getString(R.string.local_game);
		}
		else {
			levelBadge.setVisibility(View.VISIBLE);
			mainText = diceGameSummary.getOpponentName(Preferences.getInstance().getUserId());
		}

		// Game over outranks whose turn it is, so a finished game shows the finished text even if
		// isReallyYourTurn would be true.
		int subResId;
		if (diceGameSummary.isGameOver()) {
			subResId = R.string.finished_game;
		}
		else if (diceGameSummary.isReallyYourTurn(Preferences.getInstance().getUserId())) {
			subResId = R.string.your_turn;
		}
		else {
			subResId = R.string.their_turn;
		}
		String subText = Res.capsString(subResId, 2);
		if (diceGameSummary.isGameOver() || !diceGameSummary.isReallyYourTurn(Preferences.getInstance().getUserId())) {
		}
		// The background ring uses the same three-way precedence as the subtitle, so the ring and
		// the text always describe the same state.
		final int bgResId;
		if (diceGameSummary.isGameOver()) {
			bgResId = R.drawable.selector_fragment_gamelist_avatar_background_state_gameover;
		}
		else if (diceGameSummary.isReallyYourTurn(Preferences.getInstance().getUserId())) {
			bgResId = R.drawable.selector_fragment_gamelist_avatar_background_state_yourturn;
		}
		else {
			bgResId = R.drawable.selector_fragment_gamelist_avatar_background_state_theirturn;
		}
		image.setBackgroundResource(bgResId);
		subTitle.setTextColor(getResources().getColorStateList(R.color.selector_fragment_gamelist_text_subtitle));
		title.setText(mainText);
		subTitle.setText(subText);
	}


}
