/*
 * Shows the player's buddies in a list and starts a game with whichever one is tapped.
 * onCreateView builds the list, its adapter over the shared buddies list, and the tap handler.
 * onRootCreated requests the buddies from the server, and its handler refills that list and tells
 * the adapter. A tap shows a spinner and asks GameManager for a new game with the buddy; success
 * opens the game screen for the returned id, and failure shows an error toast.
 */
package com.renvifen.core.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.cydero.adapper.ModelDrivenListView;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.ModelDrivenListAdapter;
import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.renvifen.core.Intents;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.invite.api.v3.GetBuddiesRequest;
import com.renvifen.core.invite.contacts.RematchCandidate;
import com.renvifen.core.invite.widgets.ContactView;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Invite tab that lists the player's buddies, each with its extra line: a new game to start, or
 * whose turn it is in the games the two share. Tapping a buddy starts a game with them.
 */
public class StartGameTabFragment extends BaseFragment {
    /**
     * Refilled in place when the buddies arrive; the adapter reads it on each data change.
     */
    private final List<RematchCandidate> buddies = new ArrayList<RematchCandidate>();
    /**
     * Set in onCreateView; the buddies response handler uses it to redraw the list after refilling
     * it.
     */
    private ModelDrivenBaseAdapter<RematchCandidate> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the whole page; a tap starts a game at once, so rows are not checked.
        ModelDrivenListView<RematchCandidate> buddyListView = new ModelDrivenListView<RematchCandidate>(getActivity());

        // Each recycled ContactView also gets the buddy's extra line as its subtext.
        ContactView.ContactViewProvider<RematchCandidate> buddyViewProvider = new ContactView.ContactViewProvider<RematchCandidate>(null) {
            @Override
            protected void onPostRecycle(ContactView convertView, ViewGroup parent, RematchCandidate model) {
                // The base provider binds the row first; the subtext is set on top of that
                // binding.
                super.onPostRecycle(convertView, parent, model);
                convertView.setSubtext(model.getExtra());
            }
        };
        // The adapter is given the buddies list itself, so refilling that list and notifying is
        // all a refresh needs.
        adapter = new ModelDrivenListAdapter<RematchCandidate, ContactView>(getActivity(), buddies, buddyViewProvider);
        buddyListView.setModelDrivenAdapter(adapter);

        buddyListView.setOnItemClickedListener(new ItemAwareOnItemClickListener<RematchCandidate>() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id, RematchCandidate item) {
                // Both onGame and onFailure hide this spinner.
                SpinnerHelper.showSpinner(getActivity());
                // The game is created against the tapped buddy's player id, with RematchList as
                // the start context.
                GameManager.createGame(item.getRenviFenId(), Enums.StartContext.RematchList, new LoadGameListener() {
                    @Override
                    public void onGame(String gameId) {
                        // The spinner is hidden before the attachment check, so it is dismissed
                        // even when the fragment has gone away meanwhile.
                        SpinnerHelper.hideSpinner();
                        // The reply can arrive after the fragment has left its activity, and
                        // startActivity on a detached fragment throws, so the new game is then not
                        // opened.
                        if (getActivity() == null) {
                            return;
                        }
                        // Opens the game screen for the id GameManager returned.
                        Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                        gameIntent.add("game.id", gameId);
                        startActivity(gameIntent.toIntent());
                    }

                    @Override
                    public void onFailure(FailureReason reason) {
                        SpinnerHelper.hideSpinner();
                        // The failure reason is not shown; every failure gets the same long error
                        // toast.
                        SafeToast.show(R.string.error_game_load, Toast.LENGTH_LONG);
                    }
                });
            }
        });
        return buddyListView;
    }

    @Override
    protected void onRootCreated(View theView, Bundle savedInstance) {
        // Requests the buddies list and decodes the response into a list of RematchCandidate
        // through the type token.
        APIAsyncClient.run(new GetBuddiesRequest().toAPIRequest(),
                new TypedAsyncHttpResponseHandler<List<RematchCandidate>>(new TypeToken<APIResponse<List<RematchCandidate>>>() {}) {
                    @Override
                    public void onSuccess(int httpCode, APIResponse<List<RematchCandidate>> content) {
                        // Clearing first means a reply with no data leaves an empty list rather
                        // than the previous buddies.
                        buddies.clear();
                        // A null response or null data adds nothing.
                        if (content != null && content.getData() != null) {
                            buddies.addAll(content.getData());
                        }
                        // The adapter redraws from the refilled list; this comes after the refill
                        // so it never shows a half-filled list.
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
