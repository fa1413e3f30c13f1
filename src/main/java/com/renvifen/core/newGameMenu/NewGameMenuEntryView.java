/*
 * A RelativeLayout row of the new game menu showing one option's icon, title and subtitle. After
 * inflation it looks up its image and two text children. setType then fills them from the Type
 * enum, which pairs each option's view id in the menu layout with its icon and strings. Tournament
 * rows build their subtitle from the current daily tournament's entry cost. setType and
 * setSubtitleText need onFinishInflate to have run first, since the child fields stay null until
 * then.
 */
package com.renvifen.core.newGameMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.android.R;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentCommodity;
import com.renvifen.core.tournaments.datasource.TournamentDto;

public class NewGameMenuEntryView extends RelativeLayout {
	
	/**
	 * Each constant links the view id the menu fragment looks up to the resources that row
	 * displays.
	 */
	public enum Type {
		tournament(com.renvifen.yahtzee.R.id.tournamentButton, com.renvifen.yahtzee.R.drawable.newgame_icon_tourney, com.renvifen.yahtzee.R.string.fragment_ngm_tournament, com.renvifen.yahtzee.R.string.tournament_cost_to_enter),
		random(com.renvifen.yahtzee.R.id.randomButton, com.renvifen.yahtzee.R.drawable.newgame_icon_match, com.renvifen.yahtzee.R.string.fragment_ngm_random, com.renvifen.yahtzee.R.string.fragment_ngm_random_desc),
		friends(com.renvifen.yahtzee.R.id.facebookButton, com.renvifen.yahtzee.R.drawable.newgame_icon_friends, com.renvifen.yahtzee.R.string.fragment_ngm_facebook, com.renvifen.yahtzee.R.string.fragment_ngm_facebook_desc),
		local(com.renvifen.yahtzee.R.id.localPlay, com.renvifen.yahtzee.R.drawable.newgame_icon_local, com.renvifen.yahtzee.R.string.fragment_ngm_local, com.renvifen.yahtzee.R.string.fragment_ngm_local_desc),
		search(com.renvifen.yahtzee.R.id.usernameButton, com.renvifen.yahtzee.R.drawable.newgame_icon_search, com.renvifen.yahtzee.R.string.fragment_ngm_username, com.renvifen.yahtzee.R.string.fragment_ngm_username_desc);
		
		private int resId;
		private int titleResId;
		private int subtitleResId;
		private int buttonResId;

		/**
		 * The arguments run view id, icon, title, subtitle, so the second value of each constant
		 * is the button image rather than the title.
		 */
		private Type(int resId, int buttonResId, int titleResId, int subtitleResId) {
			this.resId = resId;
			this.buttonResId = buttonResId;
			this.titleResId = titleResId;
			this.subtitleResId = subtitleResId;
		}
		
		public int getResId() {
			return resId;
		}
		
		public int getButtonResId() {
			return buttonResId;
		}

		public int getTitleResId() {
			return titleResId;
		}

		public int getSubtitleResId() {
			return subtitleResId;
		}
	}
	
	private ImageView button;
	private TextView title;
	private TextView subtitle;
	
	public NewGameMenuEntryView(Context context) {
		super(context);
	}
	
	public NewGameMenuEntryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NewGameMenuEntryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		button = (ImageView) findViewById(R.id.button);
		title = (TextView) findViewById(com.cydero.fontain.R.id.title);
		subtitle = (TextView) findViewById(com.renvifen.yahtzee.R.id.subtitle);
	}
	
	public void setType(final Type type) {
		button.setImageResource(type.getButtonResId());
		title.setText(type.getTitleResId());
		if (type == Type.tournament) {
			// If there is no current daily tournament, the subtitle keeps the text it already had
			// from the layout.
			TournamentDto tournament = Tournaments.getCurrentTournament(Enums.TournamentType.DAILY);
			if (tournament != null) {
				TournamentCommodity cost = tournament.getMyEntryCost();
				// A null entry cost shows as free; otherwise the cost key renders its quantity as
				// a string that fills the "cost" slot of the subtitle phrase.
				if (cost == null){
					subtitle.setText(com.renvifen.yahtzee.R.string.free);
				} else {
					subtitle.setText(Res.phrase(type.getSubtitleResId()).put("cost", cost.getKey().getQuantString(cost.getQuantity())).format());
				}
			}
			
		} else {
			subtitle.setText(type.getSubtitleResId());
		}
		// Only local and search rows get the dark circular background; the others keep the one
		// from the layout.
		if (type == Type.local || type == Type.search)
			button.setBackgroundResource(com.renvifen.yahtzee.R.drawable.selector_widget_button_primary_dark_circle_background);
	}
	

	/**
	 * Replaces whatever subtitle setType put in place.
	 */
	public void setSubtitleText(String subStr) {
		subtitle.setText(subStr);
	}
}
