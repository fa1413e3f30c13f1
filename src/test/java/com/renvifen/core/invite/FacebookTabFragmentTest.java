/*
 * Checks the search over Facebook friends in the invite screen. Three players are registered, and
 * the list is shown in a connected host activity through InviteJobTest helpers. The search view is
 * taken from the host's options menu. A query matches the start of any word of a name, whatever
 * its case, and a checked friend stays listed under any query.
 */
package com.renvifen.core.invite;

import static com.renvifen.core.Online.await;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;

import com.renvifen.core.Online;
import com.renvifen.core.invite.api.v2.FBContact;
import com.renvifen.yahtzee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTabFragmentTest {
    @Before
    public void start() throws Exception {
        Online.start();
    }

    @After
    public void stop() {
        Online.stop();
    }

    /**
     * Collects only contact names and skips every other kind of row.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof FBContact) {
                names.add(((FBContact) list.getAdapter().getItem(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void searchMatchesTheStartOfAnyWordOfANameAndKeepsSelectedFriends() throws Exception {
        InviteJobTest.facebookPlayer("555001", "Mary Jones");
        InviteJobTest.facebookPlayer("555002", "Joe Bloggs");
        InviteJobTest.facebookPlayer("555003", "Ann Smith");
        // A one-element array lets connectedInvite hand back the activity that hosts the list.
        FragmentActivity[] host = new FragmentActivity[1];
        ListView list = InviteJobTest.connectedInvite(host);
        await(() -> names(list).size() == 3);
        Menu menu = new RoboMenu(host[0]);
        // Building the options menu into a RoboMenu makes the search item and its action view
        // available.
        host[0].onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();

        search.setQuery("JO", false);
        // JO matches the first word of one name and the second word of another, but not the third
        // name.
        await(() -> names(list).equals(Arrays.asList("Joe Bloggs", "Mary Jones")));

        int ann = -1;
        search.setQuery("", false);
        await(() -> names(list).size() == 3);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Keeps the index of the row named Ann Smith, or -1 if there is none.
            ann = list.getAdapter().getItem(i) instanceof FBContact && ((FBContact) list.getAdapter().getItem(i)).getName().equals("Ann Smith") ? i : ann;
        }
        list.setItemChecked(ann, true);
        search.setQuery("bl", false);
        // bl matches only Bloggs, yet the checked contact is still listed.
        await(() -> names(list).equals(Arrays.asList("Ann Smith", "Joe Bloggs")));
        search.setQuery("mar", false);
        await(() -> names(list).equals(Arrays.asList("Ann Smith", "Mary Jones")));
        // The list is read as a ModelDrivenListView to get its selection, whose first entry must
        // be the checked contact.
        assertEquals("Ann Smith", ((FBContact) ((com.cydero.adapper.ModelDrivenListView<?>) list).getSelected().get(0)).getName());
    }
}
