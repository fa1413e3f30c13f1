/*
 * A tournament-scoped LeaderboardFragment that routes the base class's fetches through Tournaments
 * using the current tournamentId. It adds an invite list and a visible-when-enterable enter
 * button. The id arrives through onBundle, and setTournamentId resets all lists and refetches
 * entries, nearby entries and the tournament itself. Invite rows come from inviteListener, passed
 * alongside the normal listener in fetchEntries, and are shown by an extra adapter that
 * createAdapter adds to the base adapter. Subclasses need only supply what the base class leaves
 * abstract; withTournamentId is how callers set the id before use.
 */
package com.renvifen.core.tournaments.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.LeaderboardFragment;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.tournaments.interfaces.TournamentGetListener;
import com.renvifen.core.tournaments.views.TournamentLeaderboardEntryView;
import com.renvifen.core.util.SafeToast;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TournamentLeaderboardFragment extends LeaderboardFragment {

    protected String tournamentId;
    /**
     * Backs the extra invite adapter; it is filled in place, never replaced, so that adapter keeps
     * seeing the same list.
     */
    protected List<LeaderboardEntry> inviteList = new ArrayList<LeaderboardEntry>();
    private TextView enterbutton;
    /**
     * Replaces the invite list only when the tournament is cached, still enterable and the fetch
     * returned entries. An empty result or a failure keeps the current invites, and a
     * non-enterable tournament keeps its old list too.
     */
    private LeaderboardListener inviteListener = new LeaderboardListener() {
        @Override
        public void onSuccess(List<LeaderboardEntry> fetchedList, long start, long end, int totalEntries) {
            TournamentDto dto = Tournaments.getDto(tournamentId);
            if (dto != null && dto.isEnterable() && !fetchedList.isEmpty()) {
                inviteList.clear();
                inviteList.addAll(fetchedList);
                // adapter may not exist yet when the fetch completes; the list is still filled and
                // shows once an adapter is built on it.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure() {
        }
    };

    @Override
    protected void fetchNearbyEntries(LeaderboardType leaderboardType, LeaderboardListener aroundUserListener) {
        // Before onBundle supplies an id, both fetch methods do nothing.
        if (tournamentId != null) Tournaments.fetchNearbyLeaderboardEntries(tournamentId, leaderboardType, aroundUserListener);
    }

    @Override
    protected void fetchEntries(LeaderboardType leaderboardType, long start, long fetch_size, LeaderboardListener leaderboardListener) {
        // inviteListener is passed as a second listener so the invite list is filled by the same
        // leaderboard request as the main entries.
        if (tournamentId != null) Tournaments.fetchLeaderboardEntries(tournamentId, leaderboardType, start, fetch_size, leaderboardListener, inviteListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Cached here because onRootCreated attaches the listener and the tournament fetch
        // callback toggles its visibility.
        enterbutton = (TextView) root.findViewById(R.id.enterButton);

        return root;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_tournaments_leaderboard;
    }

    private void setTournamentId(String tournamentId) {
        // A null id or the current id is ignored, so repeated bundles with the same id do not
        // refetch. All lists are cleared and the adapter notified before refetching, so rows from
        // the old tournament never show.
        if (tournamentId != null && !tournamentId.equals(this.tournamentId)) {
            this.tournamentId = tournamentId;
            list.clear();
            nearbyList.clear();
            inviteList.clear();
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            // Entries are fetched from position 1, one FETCH_SIZE page.
            fetchEntries(getLeaderboardType(), 1, FETCH_SIZE, leaderboardListener);
            fetchNearbyEntries(getLeaderboardType(), aroundUserListener);
            Tournaments.fetchTournament(tournamentId, new TournamentGetListener() {
                @Override
                public void onReceive(TournamentDto tournament) {
                    // A null result or a non-enterable tournament hides the button.
                    if (tournament != null && tournament.isEnterable()) {
                        enterbutton.setVisibility(View.VISIBLE);
                    } else {
                        enterbutton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    @Override
    protected void registerForEvents() {
    }

    @Override
    protected void unregisterForEvents() {
    }

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);

        // Needs enterbutton from onCreateView; onRootCreated is expected to follow it.
        enterbutton.setOnClickListener(enterButtonListener);
    }

    /**
     * Created with the fragment, so it reads tournamentId at click time and enters with the
     * TournamentLeaderboards start context.
     */
    private View.OnClickListener enterButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tournaments.enterTournament(tournamentId, (BaseActivity) getActivity(), Enums.StartContext.TournamentLeaderboards);
        }
    };

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {
        // Reads the same key that withTournamentId writes; a missing id is ignored by
        // setTournamentId.
        String tournamentId = bundle.getString("tournament.id");
        setTournamentId(tournamentId);
    }

    @Override
    protected RecursiveAdapter<LeaderboardEntry> createAdapter() {
        RecursiveAdapter<LeaderboardEntry> adapter = super.createAdapter();
        // The invite adapter is built over inviteList with its own view provider, so invite rows
        // bind through onPostRecycle with an invite action.
        adapter.addAdapter(new ModelDrivenListAdapter(getActivity(), inviteList, getInviteProvider()));
        return adapter;
    }

    private ModelDrivenViewProvider<? super LeaderboardEntry, ? extends TournamentLeaderboardEntryView> getInviteProvider()
    {
        return new ModelDrivenViewProviderImpl<LeaderboardEntry, TournamentLeaderboardEntryView>() {

            @Override
            protected List<Integer> defineLayouts() {
                return Arrays.asList(R.layout.view_list_row_tournament_leaderboardentry);
            }

            @Override
            public int getLayout(LeaderboardEntry user) {
                return R.layout.view_list_row_tournament_leaderboardentry;
            }

            @Override
            protected void onPostRecycle(TournamentLeaderboardEntryView view, ViewGroup parent, final LeaderboardEntry leaderboardEntry) {
                view.setInvite(leaderboardEntry);
                view.setInviteListener(new TournamentLeaderboardEntryView.OnInviteListener() {
                    @Override
                    public void onInvite(long userId) {
                        Tournaments.invite(tournamentId, userId);
                        // Marks the entry locally right after sending, so the row can show the
                        // invited state without refetching.
                        leaderboardEntry.setInvited(true);
                        SafeToast.show(R.string.fragment_invite_invitation_sent, Toast.LENGTH_SHORT);
                    }
                });
            }
        };
    }

    @Override
    protected int getEntryLayout() {
        return R.layout.view_list_row_tournament_leaderboardentry;
    }

    /**
     * Stores the id in the arguments bundle and returns this for chaining at construction time.
     */
    public TournamentLeaderboardFragment withTournamentId(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("tournament.id", id);
        setArguments(bundle);
        return this;
    }
}
