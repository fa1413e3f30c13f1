/*
 * Lists the player's past tournaments under date headers, newest first. onCreateView inflates the
 * list and its empty view. onRootCreated builds a grouping adapter over the history list, which
 * groups items by tournament start date and binds each header to the formatted date. It then
 * requests the history, and the callback replaces the list's contents and refreshes the adapter.
 */
package com.renvifen.core.tournaments.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentHistoryDto;
import com.renvifen.core.tournaments.interfaces.TournamentHistoryListener;
import com.renvifen.core.tournaments.views.TournamentHistoryItemView;
import com.renvifen.yahtzee.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TournamentsHistoryFragment extends BaseFragment {

    private ListView historyListView;
    /**
     * Handed to the adapter in onRootCreated and later filled in place by the history callback
     * through clear and addAll, not reassigned.
     */
    private List<TournamentHistoryDto> history = new ArrayList<TournamentHistoryDto>();
    private BaseAdapter adapter;
    /**
     * Static and shared by all instances. The pattern gives an abbreviated month name, a two-digit
     * day and a four-digit year for the headers.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tournaments_history, null, false);
        historyListView = (ListView) root.findViewById(R.id.history);
        // The empty view shows whenever the list has no rows, including before the history request
        // has answered.
        historyListView.setEmptyView(root.findViewById(R.id.empty_view));
        return root;
    }

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {

        // Type arguments are, in order: the item model, the item view, the group key (a Date) and
        // the header view.
        adapter = new GroupableAdapter<TournamentHistoryDto, TournamentHistoryItemView, Date, View>(getActivity(), history,
                new ModelDrivenPopulatableProvider<TournamentHistoryDto, TournamentHistoryItemView>() {
                    @Override
                    public int getLayout(TournamentHistoryDto tournamentHistoryDto) {
                        return R.layout.tournaments_my_tournaments_game;
                    }

                    @Override
                    protected List<Integer> defineLayouts() {
                        // One layout is declared, matching the single layout getLayout returns for
                        // every item.
                        return Arrays.asList(R.layout.tournaments_my_tournaments_game);
                    }
                },
                new GroupComparatorImpl<TournamentHistoryDto, Date>() {
                    public Date getGroup(TournamentHistoryDto tournamentHistoryDto) {
                        // The full start Date is the group key, while the header shows only month,
                        // day and year.
                        return tournamentHistoryDto.getTournament().getStart();
                    }

                    // Newest tournaments first
                    protected int groupCompare(Date lhs, Date rhs) {
                        // Comparing rhs to lhs reverses the natural order, so later start dates
                        // sort ahead of earlier ones.
                        return rhs.compareTo(lhs);
                    }

                    protected int itemCompare(TournamentHistoryDto tournamentHistoryDto, TournamentHistoryDto tournamentHistoryDto2) {
                        // Returning 0 treats all items in a group as equal, so no order within a
                        // group is imposed here.
                        return 0;
                    }
                },
                new ModelDrivenViewProviderImpl<Date, View>() {
                    @Override
                    protected void onPostRecycle(View view, ViewGroup viewGroup, Date date) {
                        TextView text = (TextView) view.findViewById(R.id.headerText);
                        // Header views hold a headerText TextView that is set to the group's date.
                        text.setText(formatter.format(date));
                    }

                    @Override
                    public int getLayout(Date date) {
                        return R.layout.contact_alphabet_divider_center;
                    }

                    @Override
                    protected List<Integer> defineLayouts() {
                        return Arrays.asList(R.layout.contact_alphabet_divider_center);
                    }
                });
        historyListView.setAdapter(adapter);

        Tournaments.getTournamentHistory(new TournamentHistoryListener() {
            @Override
            public void onReceive(List<TournamentHistoryDto> tournaments) {
                // Clearing first makes each response replace the previous rows rather than add to
                // them.
                history.clear();
                history.addAll(tournaments);
                adapter.notifyDataSetChanged();
            }
        }, false);
    }


}
