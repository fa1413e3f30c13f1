/*
 * Supplies EOTOEntryView rows, all inflated from fragment_eoto_entry: game-list entries go through
 * the model-driven base class, while the gifts, new-game and rematch rows are built by separate
 * factory methods outside the model flow.
 */
package com.renvifen.core.game.eoto;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class EOTOEntryViewProvider extends ModelDrivenPopulatableProvider<GameListEntry, EOTOEntryView> {
	public static String TAG = EOTOEntryViewProvider.class.getCanonicalName();


	@Override
	protected List<Integer> defineLayouts() {
		return Arrays.asList(
				R.layout.fragment_eoto_entry);
	}

	@Override
	public int getLayout(GameListEntry gameListEntry) {
		int layout = 0;

		 layout = R.layout.fragment_eoto_entry;

		return layout;
	}

	/**
	 * Inflates without a model and then fills the fixed gifts content.
	 */
	public EOTOEntryView createGiftsView(final LayoutInflater inflater, final ViewGroup viewGroup) {
		EOTOEntryView eotoEntryView = inflate(inflater, viewGroup, null);
		eotoEntryView.setGifts();
		return eotoEntryView;
	}
	public EOTOEntryView createNewGameView(final LayoutInflater inflater, final ViewGroup viewGroup) {
		EOTOEntryView eotoEntryView = inflate(inflater, viewGroup, null);
		eotoEntryView.setNewGame();
		return eotoEntryView;
	}

	/**
	 * Returns the inflated row unfilled; its content is left to the caller, for example through
	 * setRematch.
	 */
	public EOTOEntryView createRematchView(final LayoutInflater inflater, final ViewGroup viewGroup) {
		return inflate(inflater, viewGroup, null);
	}

}
