/*
 * Robolectric tests of the adapter library, using games and contacts as models. One test stacks a
 * grouped game adapter between header and footer rows inside a recursive adapter wrapped by an
 * animation adapter. It checks row order, items, enabled state, view types and the refresh after
 * the backing list changes. Another filters a grouped contact list whose checked rows must survive
 * the filter. A third checks that clicks on rows of chained adapters reach the listener of the
 * adapter that owns each row.
 */
package com.cydero.adapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.FilterFunction;
import com.cydero.adapper.interfaces.ItemAwareOnClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdapperTest {

    /**
     * Declaration order YOURS, THEIRS, OVER is the order of groups on screen, since BY_TURN
     * compares groups with compareTo.
     */
    enum Turn { YOURS, THEIRS, OVER }

    static class Game {
        final String name;
        final Turn turn;
        final long lastMove;

        Game(String name, Turn turn, long lastMove) {
            this.name = name;
            this.turn = turn;
            this.lastMove = lastMove;
        }

        /**
         * Row text comes from String.valueOf of the model, so a game row shows this name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /** Rows show their model's toString; group rows show the group. */
    static class TextProvider<T> extends ModelDrivenViewProviderImpl<T, TextView> {
        @Override
        protected List<Integer> defineLayouts() {
            // The platform's simple list item has a TextView as its root, which is why texts() can
            // cast every row to TextView.
            return Arrays.asList(android.R.layout.simple_list_item_1);
        }

        @Override
        public int getLayout(T item) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onPostRecycle(TextView view, ViewGroup parent, T item) {
            // Group rows get the group value here, so a Turn row shows its enum name, as in
            // "YOURS".
            view.setText(String.valueOf(item));
        }
    }

    /**
     * Robolectric's application context, used where no activity is needed.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Groups by turn in declaration order, newest move first inside a group, as the game list does. */
    private static final GroupComparatorImpl<Game, Turn> BY_TURN = new GroupComparatorImpl<Game, Turn>() {
        @Override
        public Turn getGroup(Game game) {
            return game.turn;
        }

        @Override
        protected int groupCompare(Turn lhs, Turn rhs) {
            return lhs.compareTo(rhs);
        }

        @Override
        protected int itemCompare(Game lhs, Game rhs) {
            // Negating the comparison puts the newest move first: lastMove 9 sorts before 2.
            return -Long.compare(lhs.lastMove, rhs.lastMove);
        }
    };

    /**
     * Asks for each row with no convert view, so every row is built fresh and its text shows only
     * the current data.
     */
    private static List<String> texts(android.widget.Adapter adapter, ViewGroup parent) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((TextView) adapter.getView(i, null, parent)).getText().toString());
        }
        return texts;
    }

    @Test
    public void gameListChainShowsHeaderGroupedGamesAndFooterAndFollowsTheListItWasGiven() {
        // Copied into an ArrayList so the test can clear and refill it later; a list from
        // Arrays.asList alone is fixed-size.
        List<Game> games = new ArrayList<Game>(Arrays.asList(
                new Game("old over", Turn.OVER, 1), new Game("theirs", Turn.THEIRS, 5),
                new Game("yours old", Turn.YOURS, 2), new Game("yours new", Turn.YOURS, 9)));
        TextView header = new TextView(context);
        header.setText("header");
        TextView footer = new TextView(context);
        footer.setText("footer");
        GroupableAdapter<Game, TextView, Turn, TextView> grouped = new GroupableAdapter<Game, TextView, Turn, TextView>(
                context, games, new TextProvider<Game>(), BY_TURN, new TextProvider<Turn>());
        RecursiveAdapter<Game> chain = new RecursiveAdapter<Game>(grouped, new SingleViewAdapter<View>(footer));
        // Inserted at index 0 so the header precedes the grouped games, while the footer given to
        // the constructor stays last.
        chain.addAdapter(new SingleViewAdapter<View>(header), 0);
        SimpleAnimationAdapter adapter = new SimpleAnimationAdapter(chain);
        ListView parent = new ListView(context);
        adapter.setListView(parent);

        // YOURS comes first and its games run by lastMove descending (9 then 2), so input order is
        // not kept; each group row precedes its games.
        assertEquals(Arrays.asList("header", "YOURS", "yours new", "yours old", "THEIRS", "theirs", "OVER", "old over", "footer"),
                texts(adapter, parent));
        // Position 1 is a group row, and getItem returns the Turn itself; position 2 is "yours
        // new", fourth in the input list.
        assertSame(Turn.YOURS, adapter.getItem(1));
        assertSame(games.get(3), adapter.getItem(2));
        assertSame(footer, adapter.getItem(8));
        // Group rows are disabled and game rows enabled, so not all items are enabled.
        assertFalse(adapter.isEnabled(1));
        assertTrue(adapter.isEnabled(2));
        assertFalse(adapter.areAllItemsEnabled());
        // Games and group rows each have their own view type, so no row is handed a recycled view of
        // another kind; the header and footer are the list's fixed rows, never recycled.
        assertEquals(4, adapter.getViewTypeCount());
        // -2 is the platform's ITEM_VIEW_TYPE_HEADER_OR_FOOTER value, while games and groups get
        // types 1 and 2.
        assertEquals(Arrays.asList(-2, 1, 2, -2), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(2),
                adapter.getItemViewType(1), adapter.getItemViewType(8)));

        // The fragment refills the same list and notifies the outer adapter.
        games.clear();
        games.add(new Game("finished", Turn.OVER, 3));
        // Only the outer adapter is notified; the check below shows that the change reaches the
        // grouped adapter through the chain.
        adapter.notifyDataSetChanged();

        // Groups with no games leave no group row, so YOURS and THEIRS are gone.
        assertEquals(Arrays.asList("header", "OVER", "finished", "footer"), texts(adapter, parent));
    }

    @Test
    public void filterKeepsMatchesAndCheckedRowsAndDropsEmptyGroups() {
        // Unsorted on purpose: the groups are first letters, and both groups and names sort
        // alphabetically.
        final List<String> contacts = new ArrayList<String>(Arrays.asList("carl", "bob", "adam", "alice"));
        // A real activity, given the list through setContentView, provides a window so the list
        // lays out with its adapter attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ModelDrivenListView<String> listView = new ModelDrivenListView<String>(activity);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        GroupableAdapter<String, TextView, String, TextView> adapter = new GroupableAdapter<String, TextView, String, TextView>(
                activity, contacts, new TextProvider<String>(), new GroupComparatorImpl<String, String>() {
                    @Override
                    public String getGroup(String name) {
                        return name.substring(0, 1);
                    }

                    @Override
                    protected int groupCompare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }

                    @Override
                    protected int itemCompare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                }, new TextProvider<String>());
        adapter.setFilterFunction(new FilterFunction<String>() {
            @Override
            public boolean filter(String name, CharSequence constraint) {
                // A row passes if it is checked, looked up with the name's hashCode as the item
                // id, or if its name starts with the constraint; the empty constraint matches
                // every name.
                return listView.isItemCheckedById(name.hashCode()) || name.startsWith(constraint.toString());
            }
        });
        listView.setModelDrivenAdapter(adapter);
        activity.setContentView(listView);
        // Runs pending main-looper work so the list has laid out before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a", "adam", "alice", "b", "bob", "c", "carl"), texts(adapter, listView));

        // Position 4 is "bob" (a, adam, alice, b, bob), checked so that it survives the filter.
        listView.setItemChecked(4, true);
        filter(adapter, "al");

        // With "al", alice matches, adam fails and bob stays because it is checked; carl is
        // dropped, and group c with it.
        assertEquals(Arrays.asList("a", "alice", "b", "bob"), texts(adapter, listView));
        // The check still reports bob although his row moved from position 4 to 3.
        assertEquals(Arrays.asList("bob"), listView.getSelected());

        filter(adapter, "");
        // The empty constraint matches everything, giving back all 7 rows: 3 groups and 4 names.
        assertEquals(7, adapter.getCount());
        assertEquals(Arrays.asList("bob"), listView.getSelected());
    }

    /**
     * Filtering runs off the main thread and reports through the main looper, so this loop idles
     * the looper until the listener fires. It gives up after 5 seconds of wall time and then fails
     * the test.
     */
    private static void filter(GroupableAdapter<?, ?, ?, ?> adapter, String text) {
        // A one-element array lets the anonymous listener set a flag that this method reads.
        final boolean[] done = {false};
        adapter.getFilter().filter(text, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                done[0] = true;
            }
        });
        long deadline = System.currentTimeMillis() + 5000;
        while (!done[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("filter finished", done[0]);
    }

    @Test
    public void chainedListAdaptersGiveEachRowClickItsOwnModel() {
        List<String> accepted = Arrays.asList("accepted 1");
        List<String> requested = Arrays.asList("requested 1", "requested 2");
        final List<String> clicks = new ArrayList<String>();
        ModelDrivenListAdapter<String, TextView> acceptedAdapter = new ModelDrivenListAdapter<String, TextView>(context, accepted, new TextProvider<String>());
        ModelDrivenListAdapter<String, TextView> requestedAdapter = new ModelDrivenListAdapter<String, TextView>(context, requested, new TextProvider<String>());
        // Bound to text1, the id of the simple list item's TextView, which is the whole row here,
        // so performClick on a row triggers it.
        acceptedAdapter.setClickListener(android.R.id.text1, new ItemAwareOnClickListener<String>() {
            @Override
            public void onClick(String item, View viewClicked, View encasingView) {
                clicks.add("thank " + item);
            }
        });
        requestedAdapter.setClickListener(android.R.id.text1, new ItemAwareOnClickListener<String>() {
            @Override
            public void onClick(String item, View viewClicked, View encasingView) {
                clicks.add("help " + item);
            }
        });
        // Positions run across the chain: 0 is accepted's only row, and 1 and 2 are requested's,
        // so position 2 is "requested 2".
        RecursiveAdapter<String> chain = new RecursiveAdapter<String>(acceptedAdapter, requestedAdapter);
        ListView parent = new ListView(context);

        // Clicked in reverse order, so each click must reach its own adapter's listener with its
        // own item whatever the order.
        chain.getView(2, null, parent).performClick();
        chain.getView(0, null, parent).performClick();

        assertEquals(Arrays.asList("help requested 2", "thank accepted 1"), clicks);
        assertEquals(3, chain.getCount());
    }
}
