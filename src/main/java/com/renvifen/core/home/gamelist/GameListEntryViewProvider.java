/*
 * Gives every game-list entry the same row layout, and after recycling attaches the one action
 * listener it was built with, so all rows report to the same handler.
 */
package com.renvifen.core.home.gamelist;

import android.view.ViewGroup;

import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.List;

public class GameListEntryViewProvider extends ModelDrivenPopulatableProvider<GameListEntry, GameListEntryView> {

    private GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener;

    public GameListEntryViewProvider(GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener) {
        this.onGameListEntryActionListener = onGameListEntryActionListener;
    }

    @Override
    protected List<Integer> defineLayouts() {
        return Arrays.asList(
                R.layout.fragment_gamelist_entry
        );
    }

    /**
     * Each entry type maps to this single layout, which must also be listed in defineLayouts.
     */
    @Override
    public int getLayout(GameListEntry gameListEntry) {
        return R.layout.fragment_gamelist_entry;
    }

    /**
     * Runs the base recycle first, then sets the listener, because setModel does not set one
     * itself.
     */
    @Override
    protected void onPostRecycle(GameListEntryView gameListEntryView, ViewGroup viewGroup, GameListEntry item) {
        super.onPostRecycle(gameListEntryView, viewGroup, item);
        gameListEntryView.setActionListener(onGameListEntryActionListener);
    }
}
