/*
 * A leaderboard row with two modes. setModel shows the play button wired to the inherited
 * challenge listener, then lets the superclass fill the row. setInvite fills the avatar, level and
 * name itself, hides the xp and rank, and turns the button into an invite handled by the
 * OnInviteListener set on the view.
 */
package com.renvifen.core.tournaments.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.util.Avatars;
import com.renvifen.dice.achievements.DiceAchievementLeaderboardEntryView;
import com.renvifen.yahtzee.R;

public class TournamentLeaderboardEntryView
        extends DiceAchievementLeaderboardEntryView {

    protected OnInviteListener inviteListener;

    public TournamentLeaderboardEntryView(Context context) {
        super(context);
    }

    public TournamentLeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TournamentLeaderboardEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setModel(LeaderboardEntry item) {
        // Restores the visibility, listener and styling that setInvite changes, so one view can
        // switch from invite mode back to a normal row.
        xp.setVisibility(View.VISIBLE);
        rank.setVisibility(View.VISIBLE);
        challenge.setOnClickListener(challengeClickListener);
        challenge.setText(R.string.play);
        challenge.setBackgroundResource(R.drawable.selector_widget_button_secondary_alt_background);
        challenge.setTextColor(getResources().getColor(R.color.widget_button_secondary_alt));
        super.setModel(item);
    }

    public void setInvite(LeaderboardEntry item) {
        userId = item.getUserId();
        Avatars.setAvatar(avatar, item.getPlayer().getPictureUrlMedium());
        setLevel(item.getPlayer().getStarLevel());
        name.setText(item.getPlayer().getDisplayName());
        xp.setVisibility(View.GONE);
        // INVISIBLE keeps the rank's space in the layout, while GONE removes the xp entirely.
        rank.setVisibility(View.INVISIBLE);
        challenge.setBackgroundResource(R.drawable.selector_widget_button_secondary_dark_background);
        challenge.setTextColor(getResources().getColor(R.color.widget_button_secondary_dark));
        challenge.setOnClickListener(inviteClickListener);
        // Players who are already invited get no button at all.
        if (!item.isInvited()) {
            challenge.setText(R.string.invite);
            challenge.setVisibility(View.VISIBLE);
        } else {
            challenge.setVisibility(View.GONE);
        }
    }
    
    private OnClickListener inviteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hiding the button at once stops a second invite from this row. The userId was stored
            // by setInvite, and the listener must be set before a click or the call fails.
            challenge.setVisibility(View.GONE);
            inviteListener.onInvite(userId);
        }

    };
    
    @Override
    protected String getScoreText(LeaderboardEntry item) {
        // Uses the entry's own preformatted score text.
        return item.getScoreFormatted();
    }

    public OnInviteListener getInviteListener() {
        return inviteListener;
    }

    public void setInviteListener(OnInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }
    
    public static interface OnInviteListener {
        void onInvite(long userId);
    }

}
