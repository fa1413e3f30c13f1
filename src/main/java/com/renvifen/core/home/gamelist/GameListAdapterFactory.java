package com.renvifen.core.home.gamelist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.game.GameListHeaderView;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GameListAdapterFactory {

    /**
     * The titles are read from resources once, when the enum class is first initialized, so they
     * keep the strings in effect at that moment.
     */
    public enum TurnState {
        YourTurn(Application.getInstance().getString(R.string.fragment_gamelist_turn_state_your_turn)),
        TheirTurn(Application.getInstance().getString(R.string.fragment_gamelist_turn_state_their_turn)),
        GameOver(Application.getInstance().getString(R.string.fragment_gamelist_turn_state_game_over));

        String title;

        TurnState(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * The listener is handed to every entry view, and a null headerView gives a list without a
     * header.
     */
    public static ModelDrivenBaseAdapter newInstance(BaseActivity activity, GameListHeaderView headerView,
                                                     List<? extends GameListEntry> games,
                                                     GameListEntryView.OnGameListEntryActionListener listener) {
        ModelDrivenViewProvider<? super GameListEntry, ? extends LinearLayout> entryViewProvider
                = new GameListEntryViewProvider(listener);

        ModelDrivenBaseAdapter groupableAdapter = new GroupableAdapter<>(activity,
                games,
                entryViewProvider,
                getGroupComparator(),
                getGroupProvider());

        LayoutInflater inflater = LayoutInflater.from(activity);

        View footer = inflater.inflate(R.layout.fragment_gamelist_footer, null, false);
        TextView copyrightTextView = (TextView) footer.findViewById(R.id.copyrightText);
        copyrightTextView.setText(Res.phrase(R.string.copyright).put("version", Config.VERSION).format());

        // The grouped games adapter comes first and the footer adapter second, so the footer shows
        // after every game row.
        RecursiveAdapter<GameListEntry> recursiveAdapter = new RecursiveAdapter<GameListEntry>(groupableAdapter,
                new SingleViewAdapter<View>(footer));

        if (headerView != null) {
            // Index 0 puts the header ahead of the grouped games.
            recursiveAdapter.addAdapter(new SingleViewAdapter(headerView), 0);
        }

        return recursiveAdapter;
    }

    /**
     * Every group uses the same divider layout, so defineLayouts and getLayout must name the same
     * resource.
     */
    private static ModelDrivenViewProvider<TurnState, View> getGroupProvider() {
        return new ModelDrivenViewProviderImpl<TurnState, View>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Arrays.asList(new Integer[]{R.layout.contact_alphabet_divider_center});
            }

            @Override
            public int getLayout(TurnState element) {
                return R.layout.contact_alphabet_divider_center;
            }

            @Override
            protected void onPostRecycle(View row, ViewGroup parent, TurnState element) {
                ((TextView) row.findViewById(R.id.headerText)).setText(element.getTitle());
                // Each divider row gets the adapper_view_from_group tag set to true after its
                // title is written.
                row.setTag(R.id.adapper_view_from_group, true);
            }
        };
    }

    /**
     * Decides each entry's section and the order inside a section.
     */
    private static GroupComparator<GameListEntry, TurnState> getGroupComparator() {
        return new GroupComparatorImpl<GameListEntry, TurnState>() {
            @Override
            public TurnState getGroup(final GameListEntry entry) {
                // A null entry is put in the GameOver section.
                if (entry == null) {
                    return TurnState.GameOver;
                }
                // Game over is checked first. A finished game therefore lands in GameOver even
                // when isTheirTurn is true, and only unfinished games are split between TheirTurn
                // and YourTurn.
                return entry.isGameOver() ? TurnState.GameOver : entry.isTheirTurn() ? TurnState.TheirTurn : TurnState.YourTurn;
            }

            @Override
            protected int groupCompare(TurnState lhs, TurnState rhs) {
                // This compares enum ordinals, giving YourTurn, then TheirTurn, then GameOver.
                return lhs.compareTo(rhs);
            }

            @Override
            protected int itemCompare(GameListEntry lhs, GameListEntry rhs) {
                // Items go through the two comparators below, entry type first and recency second.
                return Utils.multiDimensionalCompare(lhs, rhs,
                        // Suggestions after game summaries.
                        new Comparator<GameListEntry>() {
                            @Override
                            public int compare(GameListEntry lhs, GameListEntry rhs) {
                                // EntryType declares GameSummary before Suggestion, so summaries
                                // sort ahead of suggestions.
                                return lhs.getEntryType().compareTo(rhs.getEntryType());
                            }
                        },

                        // Newer games before older games.
                        new Comparator<GameListEntry>() {
                            @Override
                            public int compare(GameListEntry lhs, GameListEntry rhs) {
                                // An entry with no move yet is dated by its creation time, so each
                                // entry needs at least one of the two dates.
                                Date lhDate = lhs.getLastMoveDate();
                                if (lhDate == null) {
                                    lhDate = lhs.getCreatedDate();
                                }
                                Date rhDate = rhs.getLastMoveDate();
                                if (rhDate == null) {
                                    rhDate = rhs.getCreatedDate();
                                }
                                // The result is negated to sort newest first. For example, if lhs
                                // moved later than rhs, compareTo is positive, the negation makes
                                // it negative, and lhs comes first.
                                return -lhDate.compareTo(rhDate);
                            }
                        });
            }
        };
    }
}
