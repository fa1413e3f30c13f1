/*
 * Lists the players on the signed-in user's block list and lets the user remove one. Once the root
 * view exists, load sends a GET to the user's block-list path and refills both the blocked list
 * and the adapter of names from the response. A tap takes the player at the same position and
 * confirmUnblock opens a dialog. Its positive button sends a DELETE for that player's id, and on
 * success load runs again so the screen matches the server. The blocked list and the adapter must
 * stay in the same order, because a tapped row's position indexes blocked.
 */
package com.renvifen.core.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.enums.ServerAffinity;
import com.renvifen.core.api.handlers.DefaultHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.settings.api.BlockListAddResponseDto;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The players the user has blocked, from the block list that ChatFragment adds to. Tapping one
 * offers to delete them from the list, which unblocks them.
 */
public class BlockedUsersFragment extends BaseFragment {

    /**
     * Players in the order last loaded; each index matches the adapter row showing that player's
     * name.
     */
    private final List<BlockListAddResponseDto> blocked = new ArrayList<>();
    /**
     * Holds display names only; it is created in onCreateView, and load's success handler writes
     * to it, so it must exist before a response arrives.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        listView.setBackgroundResource(android.R.color.white);
        // Starts empty; rows appear only after load succeeds.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes blocked directly, which relies on the adapter having
                // been filled from blocked in the same order.
                confirmUnblock(blocked.get(position));
            }
        });
        return listView;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        load();
    }

    private String getBlockListPath() {
        // Locale.US keeps the user id in ASCII digits whatever the device locale; user 42 gives
        // /v2/users/42/blocklist/, whose trailing slash lets unblock append a player id.
        return String.format(Locale.US, "/v2/users/%d/blocklist/", Preferences.getInstance().getUserId());
    }

    private void load() {
        APIRequest request = new APIRequest(HttpMethod.GET, getBlockListPath());
        request.setServerAffinity(ServerAffinity.USERS);
        showSpinner();
        // The Gson TypeToken keeps the generic type List<BlockListAddResponseDto> at runtime, so
        // the response can be parsed into that list.
        APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<List<BlockListAddResponseDto>>(new TypeToken<APIResponse<List<BlockListAddResponseDto>>>() {}) {
            @Override
            public void onSuccess(int statusCode, APIResponse<List<BlockListAddResponseDto>> content) {
                hideSpinner();
                // Cleared before refilling so a reload replaces the list instead of appending; a
                // null response or null data leaves it empty.
                blocked.clear();
                if (content != null && content.getData() != null) {
                    blocked.addAll(content.getData());
                }
                // The adapter is rebuilt from blocked in the same order, keeping row positions and
                // list indices aligned.
                adapter.clear();
                for (BlockListAddResponseDto user : blocked) {
                    adapter.add(user.getName());
                }
            }

            @Override
            public void onFailure(APIResponse<List<BlockListAddResponseDto>> response) {
                // A failed load only hides the spinner, so whatever list was shown before stays on
                // screen.
                hideSpinner();
            }

            @Override
            public void onError(Throwable e) {
                hideSpinner();
            }
        });
    }

    private void confirmUnblock(final BlockListAddResponseDto user) {
        new AlertDialogBuilder(getActivity())
                .setTitle(R.string.settings_blocked_users)
                .setMessage(user.getName())
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unblock(user);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void unblock(BlockListAddResponseDto user) {
        // The DELETE path is the block-list path plus the player's id: user 42 unblocking player 7
        // gives /v2/users/42/blocklist/7.
        APIRequest request = new APIRequest(HttpMethod.DELETE, getBlockListPath() + user.getId());
        request.setServerAffinity(ServerAffinity.USERS);
        APIAsyncClient.run(request, new DefaultHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Reloads from the server instead of removing the row locally, so the list
                // reflects what the server kept.
                load();
            }
        });
    }
}
