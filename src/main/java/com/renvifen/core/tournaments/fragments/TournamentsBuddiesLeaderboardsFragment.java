/*
 * Shows a buddy-scoped tournament leaderboard with an extra button that invites every listed buddy
 * not yet invited. It uses inviteList, adapter and tournamentId from
 * TournamentLeaderboardFragment. onBundle shows the button only while the tournament's dto exists
 * and is enterable.
 */
package com.renvifen.core.tournaments.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.SafeToast;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;

public class TournamentsBuddiesLeaderboardsFragment extends TournamentLeaderboardFragment {
    private Button inviteAll;

    @Override
    protected LeaderboardType getLeaderboardType() {
        return LeaderboardType.BUDDY;
    }

    @Override
    protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends LeaderboardEntryView> getProvider(boolean showChallenge) {
        // The argument is ignored, so rows here always get the challenge-showing views.
        return super.getProvider(true);
    }

    @Override
    public void onRootCreated(View view, Bundle savedInstanceState) {
        super.onRootCreated(view, savedInstanceState);
        inviteAll = (Button) view.findViewById(R.id.inviteAll);
        inviteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entries not yet invited are collected, and each is flagged at once, so a
                // repeat tap sends none of them again. With three entries of which one is invited,
                // two ids are sent.
                List<Long> ids = new ArrayList<Long>();
                for (LeaderboardEntry invite : inviteList) {
                    if (!invite.isInvited()) {
                        ids.add(invite.getUserId());
                        invite.setInvited(true);
                    }
                }
                // Called even when ids is empty, for example when everyone is already invited.
                Tournaments.invite(tournamentId, ids);
                // Redraws the rows so they reflect the invited flags just set.
                adapter.notifyDataSetChanged();
                SafeToast.show(R.string.fragment_invite_invitation_sent, Toast.LENGTH_SHORT);

            }
        });
    }

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {
        super.onBundle(bundle, fromLaunch, action);
        TournamentDto dto = Tournaments.getDto(tournamentId);
        // The button is hidden when no dto is known for tournamentId or the tournament no longer
        // accepts entries.
        inviteAll.setVisibility(dto != null && dto.isEnterable() ? View.VISIBLE : View.GONE);
    }
}
