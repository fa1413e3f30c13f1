/*
 * Shows the user's Facebook friends and invitable friends in one grouped, searchable, multi-select
 * list, or a connect view when Facebook has no session or lacks the user_friends permission.
 * loadIfConnected decides which of the two is visible and starts the fetch, and
 * friendListContactListener refills the contacts list and notifies the adapter built in
 * onCreateView. Search text goes through filterFunction, and groupComparator puts contacts with a
 * positive getRenviFenId in a group sorted first and the rest under the first character of their
 * name. The send menu item posts the checked contacts' ids to the server, then opens the Facebook
 * invite dialog with the message the server returns.
 */
package com.renvifen.core.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.FilterFunction;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.functional.FP;
import com.cydero.io.StringUtils;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.invite.api.v2.FBContact;
import com.renvifen.core.invite.api.v2.FriendDto;
import com.renvifen.core.invite.api.v2.InvitableFriendDto;
import com.renvifen.core.invite.api.v3.FacebookRequest;
import com.renvifen.core.invite.api.v3.InvitationCreateResponse;
import com.renvifen.core.invite.contacts.ContactManager;
import com.renvifen.core.invite.contacts.WBContact;
import com.renvifen.core.invite.widgets.ContactView;
import com.renvifen.core.login.ConnectContext;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookContactListener;
import com.renvifen.core.social.facebook.FacebookInvitingHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.events.StandardEvents;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Invite tab that shows Facebook friends and invitable friends in one grouped, searchable list.
 * Send invites every checked contact. Tapping a contact with a positive getRenviFenId starts a
 * game with them instead.
 */
public class FacebookTabFragment extends BaseFragment {
    /**
     * Group key and, through groupProvider, the header text for contacts with a positive
     * getRenviFenId; groupCompare sorts this group ahead of every other group.
     */
    public static final String READY_TO_PLAY = Res.capsString(R.string.ready_to_play_excl, 3);
    /**
     * The list the adapter is built on in onCreateView; friendListContactListener clears it and
     * refills it, friends first, then invitable friends.
     */
    private List<FBContact> contacts = new ArrayList<FBContact>();
    private ModelDrivenListView<FBContact> contactListView;
    /**
     * Assigned in onCreateView; the fetch listener calls it without a null check, so contacts must
     * not be fetched before onCreateView has run.
     */
    private ModelDrivenBaseAdapter<FBContact> baseAdapter;
    /**
     * Holds the connect button; loadIfConnected shows it in exactly the cases where it hides the
     * list.
     */
    private View facebookContainer;
    private View facebookButton;

    /**
     * Receives the fetched contacts. Success replaces the whole list instead of appending, so a
     * forced reload does not duplicate entries, and all three outcomes hide the spinner.
     */
    private final FacebookContactListener friendListContactListener = new FacebookContactListener() {
        @Override
        public void onFacebookContacts(List<FriendDto> friends, List<InvitableFriendDto> invitableFriends) {
            contacts.clear();
            contacts.addAll(friends);
            contacts.addAll(invitableFriends);
            baseAdapter.notifyDataSetChanged();
            hideSpinner();
        }

        @Override
        public void onInvalidToken() {
            hideSpinner();
            // Only the list is hidden here; facebookContainer stays hidden as loadIfConnected left
            // it, so the tab shows neither list nor connect view until loadIfConnected runs again.
            contactListView.setVisibility(View.GONE);
            SafeToast.show(R.string.error_fb_load, Toast.LENGTH_SHORT);
        }

        @Override
        public void onFailure() {
            hideSpinner();
            SafeToast.show(R.string.error_fb_general, Toast.LENGTH_SHORT);
        }
    };

    /**
     * Connect button handler. Without a Facebook session it runs the connect flow; with one, it
     * asks for the friends permission that loadIfConnected also requires. Both paths reload with
     * force set to true when they succeed, while a cancel or a permission error leaves the connect
     * view showing.
     */
    private View.OnClickListener facebookConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!FacebookHelper.getInstance().isAuthenticated()) {
                FacebookConnectHelper.connect(
                    (BaseActivity) getActivity(),
                    new FacebookConnectHelper.OnConnectListener() {
                        @Override
                        public void onConnect() {
                            loadIfConnected(true);
                        }
                        @Override
                        public void onCancel() {}
                    },
                    ConnectContext.INVITE_FRIENDS);
            } else {
                FacebookHelper.getInstance().upgradePermissionsForFriends(getActivity(),
                    new FacebookHelper.PermissionUpgradeListener() {
                        @Override
                        public void onPermissionsUpgraded() {
                            loadIfConnected(true);
                        }

                        @Override
                        public void onPermissionUpgradeError() {
                            SafeToast.showShort(R.string.error_login_facebook);
                        }
                    }
                );
            }
        }
    };

    /**
     * Search filter. A contact passes if it is checked, so a query never hides a selection, or if
     * any space-separated word of its lower-cased name starts with the lower-cased query. For the
     * query "Le", "Ann Lee" splits into ann and lee, and lee starts with le, so it matches;
     * "Bella" does not, since only the start of a word counts.
     */
    private FilterFunction<FBContact> filterFunction = new FilterFunction<FBContact>() {
        @Override
        public boolean filter(FBContact item, CharSequence constraint) {
            Predicate<String> nameStartsWithS = new Predicate<String>() {
                @Override
                public boolean apply(String name) {
                    // The query is lower-cased on each call; an empty query matches every word,
                    // since every string starts with the empty string.
                    return name.startsWith(constraint.toString().toLowerCase());
                }
            };
            Predicate<FBContact> matchingContacts = new Predicate<FBContact>() {
                @Override
                public boolean apply(FBContact contact) {
                    String[] splitName = contact.getName().toLowerCase().split(" ");
                    List<String> splitNameList = Arrays.asList(splitName);
                    // A name counts as a match when FP.find returns anything other than null.
                    return FP.find(nameStartsWithS, splitNameList) != null;
                }
            };
            // The checked test runs first with item.hashCode() as the id, so checked contacts skip
            // the name match.
            return contactListView.isItemCheckedById(item.hashCode()) || matchingContacts.apply(item);
        }
    };

    /**
     * Builds the list order: the ready-to-play group first, then one group per first character of
     * the name, each group sorted by name.
     */
    private final GroupComparator<FBContact, String> groupComparator = new GroupComparatorImpl<FBContact, String>() {
        @Override
        public String getGroup(FBContact item) {
            // Any contact with a positive getRenviFenId goes into the READY_TO_PLAY group,
            // whatever its name.
            if(item instanceof WBContact && ((WBContact) item).getRenviFenId() > 0) {
                return READY_TO_PLAY;
            }
            // The first character is used as it is, so "alice" and "Alice" fall into separate
            // groups "a" and "A".
            return item.getName().substring(0, 1);
        }

        @Override
        protected int itemCompare(FBContact lhs, FBContact rhs) {
            // Plain String.compareTo is case-sensitive: "Zoe" sorts before "adam" because
            // uppercase letters have lower char values.
            return lhs.getName().compareTo(rhs.getName());
        }

        @Override
        protected int groupCompare(String lhs, String rhs) {
            // READY_TO_PLAY wins against any other group in either argument position; two equal
            // groups fall through to compareTo and give 0.
            if(READY_TO_PLAY.equals(lhs) && !READY_TO_PLAY.equals(rhs)) return -1;
            if(READY_TO_PLAY.equals(rhs) && !READY_TO_PLAY.equals(lhs)) return 1;
            return lhs.compareTo(rhs);
        }
    };

    /**
     * Builds each group header from the contact_alphabet_divider layout and writes the group key,
     * a single character or READY_TO_PLAY, into its headerText.
     */
    private final ModelDrivenViewProvider<String, View> groupProvider = new ModelDrivenViewProviderImpl<String, View>() {
        @Override
        public View recycle(LayoutInflater inflater, View convertView, ViewGroup parent, String item) {
            convertView = super.recycle(inflater, convertView, parent, item);
            ((TextView) convertView.findViewById(R.id.headerText)).setText(item);
            return convertView;
        }

        @Override
        public int getLayout(String item) {
            return R.layout.contact_alphabet_divider;
        }

        @Override
        protected List<Integer> defineLayouts() {
            return Arrays.asList(R.layout.contact_alphabet_divider);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search and send items appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_invite_tab, container, false);
        contactListView = (ModelDrivenListView<FBContact>) mainView.findViewById(R.id.contactList);

        // The subtext depends on the contact: "play me now" for contacts with a positive
        // getRenviFenId, the invite text for everyone else.
        ContactView.ContactViewProvider<FBContact> contactViewProvider = new ContactView.ContactViewProvider<FBContact>(null) {
            @Override
            protected void onPostRecycle(ContactView convertView, ViewGroup parent, FBContact model) {
                super.onPostRecycle(convertView, parent, model);
                if (model instanceof WBContact && ((WBContact) model).getRenviFenId() > 0) {
                    convertView.setSubtext(Res.getString(R.string.play_me_now));
                } else {
                    convertView.setSubtext(Res.getString(R.string.fragment_invite_invite_to_play_now));
                }
            }
        };
        GroupableAdapter invitableAdapter =
                new GroupableAdapter<>(getActivity(), contacts, contactViewProvider, groupComparator, groupProvider);
        invitableAdapter.setFilterFunction(filterFunction);
        // baseAdapter keeps this adapter for the fetch listener and the search box.
        baseAdapter = invitableAdapter;

        contactListView.setModelDrivenAdapter(baseAdapter);
        contactListView.setFastScrollEnabled(true);

        contactListView.setOnItemClickedListener(new ItemAwareOnItemClickListener<FBContact>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, FBContact item) {
                // Only contacts with a positive getRenviFenId start a game here. Taps on other
                // contacts do nothing in this listener.
                if(item instanceof WBContact && ((WBContact) item).getRenviFenId() > 0) {
                    // Clears the activated state so the tapped row does not stay highlighted while
                    // the game is created.
                    view.setActivated(false);
                    SpinnerHelper.showSpinner(getActivity());
                    GameManager.createGame(
                            ((WBContact)item).getRenviFenId(),
                            Enums.StartContext.Friend,
                            new LoadGameListener() {
                                @Override
                                public void onGame(String gameId) {
                                    SpinnerHelper.hideSpinner();
                                    // The game callback arrives asynchronously; if the fragment
                                    // has been detached by then there is no activity to start the
                                    // game screen from, so it stops after hiding the spinner.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Opens the game screen through the game.VIEW action, with the
                                    // new game's id under game.id.
                                    Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                                    gameIntent.add("game.id", gameId);
                                    startActivity(gameIntent.toIntent());
                                }

                                @Override
                                public void onFailure(FailureReason reason) {
                                    SpinnerHelper.hideSpinner();
                                    SafeToast.show(R.string.error_game_load, Toast.LENGTH_LONG);
                                }
                            }
                    );
                }
            }
        });

        facebookContainer = mainView.findViewById(R.id.facebookContainer);

        facebookButton  = mainView.findViewById(R.id.connectToFacebook);
        facebookButton.setOnClickListener(facebookConnectOnClickListener);

        return mainView;
    }

    @Override
    protected void onRootCreated(View theView, Bundle savedInstance) {
        // The first load passes force as false; the connect and permission callbacks pass true.
        loadIfConnected(false);
    }

    /**
     * Chooses between the list and the connect view. Both conditions are needed: a session without
     * user_friends shows the connect view, whose button then asks for that permission. Only the
     * list branch fetches contacts, and it passes force on to ContactManager unchanged.
     */
    private void loadIfConnected(boolean force) {
        if (FacebookHelper.getInstance().isAuthenticated() && FacebookHelper.getInstance().hasPermission("user_friends")) {
            contactListView.setVisibility(View.VISIBLE);
            facebookContainer.setVisibility(View.GONE);
            ContactManager.fetchFacebookContacts(friendListContactListener, force);
        } else {
            contactListView.setVisibility(View.GONE);
            facebookContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.invite_menu, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchItem = (SearchView) item.getActionView();
        searchItem.setQueryHint(getActivity().getString(R.string.name));
        searchItem.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // baseAdapter stays null until onCreateView runs, so text typed before then is not
                // filtered.
                if (baseAdapter != null) {
                    baseAdapter.getFilter().filter(s);
                }
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The send item is handled here, but every item, this one included, is still passed on to
        // super.
        if(item.getItemId() == R.id.action_send) {
            send();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects the checked contacts' Facebook id or token as strings and posts them in one
     * request. An empty selection still sends a request, but its handler then does nothing because
     * the id list is empty.
     */
    private void send() {
        List<String> facebookUids = new ArrayList<String>();
        for (FBContact contact : contactListView.getSelected()) {
            facebookUids.add(String.valueOf(contact.getFacebookIdOrToken()));
        }
        FacebookRequest invitationsCreateRequest = new FacebookRequest(facebookUids);
        // The same list instance goes to the handler, so the invite dialog targets exactly the ids
        // sent to the server.
        APIAsyncClient.run(invitationsCreateRequest.toAPIRequest(), getHandler(facebookUids));
    }

    /**
     * Handles the server's reply to the invitation request. It goes on only with a non-empty id
     * list, a non-null response and non-null data, then opens the Facebook invite dialog for all
     * ids joined by commas, so 11 and 22 become "11,22", using the message the server returned.
     */
    private TypedAsyncHttpResponseHandler<InvitationCreateResponse> getHandler(final List<String> facebookUids) {
        return new TypedAsyncHttpResponseHandler<InvitationCreateResponse>(new TypeToken<APIResponse<InvitationCreateResponse>>() {}) {
            @Override
            public void onSuccess(int httpCode, APIResponse<InvitationCreateResponse> content) {
                if (facebookUids.size() > 0 && content != null) {
                    final InvitationCreateResponse inviteResponse = content.getData();
                    if (inviteResponse != null)
                        try {
                            // If getCheckedActivity throws FragmentException, the dialog is not
                            // shown and nothing else happens.
                            FacebookInvitingHelper.getInstance().invite(
                                    getCheckedActivity(),
                                    StringUtils.join(facebookUids, ","),
                                    inviteResponse.getMessage(),
                                    new Inviting.ParsedOnInviteSuccessListener() {
                                        @Override
                                        public void onInviteSuccess(String validInviteType, List<String> invitedRecipientIds) {
                                            // Logs the number of ids requested,
                                            // facebookUids.size(), not the length of
                                            // invitedRecipientIds.
                                            Application.getAnalytics().log(new StandardEvents.Viral(
                                                    "facebook",
                                                    facebookUids.size(),
                                                    false,
                                                    "friend list"
                                            ));

                                            SafeToast.show(R.string.fragment_invite_invitation_sent, Toast.LENGTH_SHORT);

                                            // Except on large tablets, the activity closes after
                                            // the dialog whether the invite succeeded or failed; a
                                            // FragmentException here is ignored and leaves the
                                            // screen open.
                                            if (!Config.isLargeTablet())
                                                try {
                                                    getCheckedActivity().finish();
                                                } catch (FragmentException e) {}
                                        }
                                    },
                                    new Inviting.OnInviteFailureListener() {
                                        @Override
                                        public void onInviteFailure() {
                                            SafeToast.show(R.string.fragment_invite_no_invitation_sent, Toast.LENGTH_SHORT);

                                            if (!Config.isLargeTablet())
                                                try {
                                                    getCheckedActivity().finish();
                                                } catch (FragmentException e) {}
                                        }
                                    }
                            );
                        } catch (FragmentException e) {}
                }
            }
        };
    }
}
