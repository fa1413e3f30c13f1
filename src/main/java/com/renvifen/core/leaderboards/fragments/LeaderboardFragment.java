/*
 * Shows a leaderboard as two lists, the top places and the places around the player, and pages in
 * more top places as the list is scrolled. Subclasses supply the board type and the two fetches,
 * which answer through leaderboardListener and aroundUserListener. invalidateAndRefresh empties
 * both lists and requests the first page and the nearby entries together. The top listener appends
 * only ranks past its last one, and each success trims nearby entries the top list has reached, so
 * no place shows twice. A scroll listener requests the next page, with the loading flag allowing
 * one page request at a time.
 */
package com.renvifen.core.leaderboards.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.Application;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.game.GameCreatePrompt;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A leaderboard list: the top entries, fetched a page at a time as the list is scrolled to its
 * end, followed by the entries around the player that the top pages have not reached yet. Other
 * players can be challenged to a game from their row.
 */
public abstract class LeaderboardFragment extends BaseFragment {
    /**
     * The number of places fetched per page. Subclasses may change it before onCreate.
     */
    protected long FETCH_SIZE = 25;

    /**
     * The top entries with strictly rising ranks, since a page only appends ranks above the
     * current last one.
     */
    protected final List<LeaderboardEntry> list = new ArrayList<LeaderboardEntry>();
    /**
     * Entries around the player, trimmed from the front only; the trimming relies on them arriving
     * in rising rank order.
     */
    protected final List<LeaderboardEntry> nearbyList = new ArrayList<LeaderboardEntry>();
    protected RecursiveAdapter<LeaderboardEntry> adapter;

    /**
     * Stays -1 until the first page arrives; as list.size() < -1 never holds, scrolling requests
     * no page before then.
     */
    private int totalEntries = -1;
    /**
     * Set before each top page request and cleared by either outcome; the nearby fetch does not
     * touch it.
     */
    private boolean loading;

    protected abstract LeaderboardType getLeaderboardType();

    /**
     * Fetches the entries from place start to place end.
     */
    protected abstract void fetchEntries(LeaderboardType leaderboardType, long start, long end, LeaderboardListener leaderboardListener);

    protected abstract void fetchNearbyEntries(LeaderboardType leaderboardType, LeaderboardListener aroundUserListener);

    protected LeaderboardListener leaderboardListener = new LeaderboardListener() {
        @Override
        public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries) {
            loading = false;
            LeaderboardFragment.this.totalEntries = totalEntries;
            // An empty list yields 0, so ranks from 1 up are taken. Example: with the list ending
            // at rank 25, a page of ranks 20 to 50 appends only 26 to 50, so overlapping or
            // repeated pages add no duplicates.
            long lastRank = list.isEmpty() ? 0 : list.get(list.size() - 1).getRank();
            for (LeaderboardEntry entry : fetchedList) {
                if (entry.getRank() > lastRank) {
                    list.add(entry);
                }
            }
            // The top list may now reach nearby entries, which are dropped so they are not shown
            // twice.
            dropReachedNearbyEntries();
            notifyChanged();
        }

        @Override
        public void onFailure() {
            // Only the flag is cleared, so the next scroll past the end asks for the same page
            // again.
            loading = false;
        }
    };

    protected LeaderboardListener aroundUserListener = new LeaderboardListener() {
        @Override
        public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries) {
            // Each reply replaces the nearby entries and is then trimmed against the top list,
            // whichever of the two fetches answers first.
            nearbyList.clear();
            nearbyList.addAll(fetchedList);
            dropReachedNearbyEntries();
            notifyChanged();
        }

        // A failed nearby fetch leaves the nearby entries as they were.
        @Override
        public void onFailure() {
        }
    };

    /**
     * Entries the top pages already show are not shown twice.
     */
    private void dropReachedNearbyEntries() {
        // Example: with the top list ending at rank 50 and nearby ranks 48 to 52, ranks 48, 49 and
        // 50 are removed and 51 and 52 stay; the loop stops at the first rank above 50.
        long lastRank = list.isEmpty() ? 0 : list.get(list.size() - 1).getRank();
        while (!nearbyList.isEmpty() && nearbyList.get(0).getRank() <= lastRank) {
            nearbyList.remove(0);
        }
    }

    private void notifyChanged() {
        // Replies that land before onRootCreated has made the adapter still fill the lists, which
        // show once the adapter exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getLayout() {
        return R.layout.fragment_leaderboard;
    }

    protected int getEntryLayout() {
        return R.layout.view_list_row_leaderboardentry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        // The layout from getLayout must contain a ListView with the id listView.
        ListView listView = (ListView) root.findViewById(R.id.listView);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last top entry is on screen and the board holds more: fetch the next page.
                if (!loading && !list.isEmpty() && firstVisibleItem + visibleItemCount >= list.size()
                        && list.size() < totalEntries) {
                    // Example: with the last entry at rank 25 and FETCH_SIZE 25, this requests
                    // places 26 to 50.
                    long next = list.get(list.size() - 1).getRank() + 1;
                    // The flag is set before the call so that a reply delivered synchronously
                    // clears it rather than having it set again afterwards.
                    loading = true;
                    fetchEntries(getLeaderboardType(), next, next + FETCH_SIZE - 1, leaderboardListener);
                }
            }
        });
        // A view recreated while the entries are still held reuses them without fetching again.
        if (list.isEmpty()) {
            invalidateAndRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment is on the event bus only while resumed; onPause unregisters it before the
        // base pause runs.
        registerForEvents();
    }

    @Override
    public void onPause() {
        unregisterForEvents();
        super.onPause();
    }

    protected void registerForEvents() {
        Application.getEventBus().register(this);
    }

    protected void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * Drops what is shown and loads the first page and the entries around the player again.
     */
    protected void invalidateAndRefresh() {
        list.clear();
        nearbyList.clear();
        // Resetting the total stops scroll paging until the new first page reports the board's
        // size.
        totalEntries = -1;
        notifyChanged();
        // Blocks scroll paging while the first page is being fetched.
        loading = true;
        fetchEntries(getLeaderboardType(), 1, FETCH_SIZE, leaderboardListener);
        fetchNearbyEntries(getLeaderboardType(), aroundUserListener);
    }

    protected RecursiveAdapter<LeaderboardEntry> createAdapter() {
        // The top list's rows come first, then the nearby rows; both use a provider without
        // challenge buttons, which subclasses can change by overriding this.
        return new RecursiveAdapter<LeaderboardEntry>(
                new ModelDrivenListAdapter(getActivity(), list, getProvider(false)),
                new ModelDrivenListAdapter(getActivity(), nearbyList, getProvider(false)));
    }

    /**
     * @param showChallenge whether rows of other players offer to challenge them to a game
     */
    protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends LeaderboardEntryView> getProvider(final boolean showChallenge) {
        return new ModelDrivenViewProviderImpl<LeaderboardEntry, LeaderboardEntryView>() {
            @Override
            protected List<Integer> defineLayouts() {
                // Every row, top or nearby, uses the one entry layout.
                return Arrays.asList(getEntryLayout());
            }

            @Override
            public int getLayout(LeaderboardEntry entry) {
                return getEntryLayout();
            }

            @Override
            protected void onPostRecycle(LeaderboardEntryView view, ViewGroup parent, final LeaderboardEntry entry) {
                view.setModel(entry);
                // The challenge button shows only when challenges are enabled and the row is not
                // the signed-in player's own.
                view.showChallengeButton(showChallenge && entry.getUserId() != Preferences.getInstance().getUserId());
                view.setChallengeListener(new LeaderboardEntryView.OnChallengeListener() {
                    @Override
                    public void onChallenge(long userId) {
                        // The prompt names the row's player and starts the game with the
                        // LeaderboardPlayerChallenged context; a new listener is set on each bind,
                        // so a recycled row challenges its current entry.
                        GameCreatePrompt.getDefaultCreatePrompt(getActivity(), userId, entry.getPlayer().getDisplayName(),
                                Enums.StartContext.LeaderboardPlayerChallenged).show();
                    }
                });
                // Runs after the base binding, so subclass changes to the row win.
                LeaderboardFragment.this.onPostRecycle(view, parent, entry);
            }
        };
    }

    /**
     * Called after a row has been bound to its entry.
     */
    protected void onPostRecycle(LeaderboardEntryView view, ViewGroup parent, LeaderboardEntry entry) {
    }
}
