/*
 * Shows one leaderboard row with rank, avatar, name and star score, plus a challenge button.
 * onFinishInflate binds the child views and wires the button. setModel stores the entry's user id,
 * and the click handler later passes it to the registered OnChallengeListener. Ranks of 100 and
 * above fold the rank into the name line, and the current user's row gets a white background.
 */
package com.renvifen.core.leaderboards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;
import com.renvifen.yahtzee.R;

import java.text.DecimalFormat;

public class LeaderboardEntryView extends RelativeLayout implements Populatable<LeaderboardEntry> {
    public static String TAG = LeaderboardEntryView.class.getCanonicalName();

    public interface OnChallengeListener{
        public void onChallenge(long userId);
    }

    protected TextView rank;
    protected ImageView avatar;
    protected TextView name;
    protected TextView xp;

    protected Button challenge;
    protected OnChallengeListener challengeListener;

    /**
     * Id of the last entry passed to setModel, or 0 before any call.
     */
    protected long userId;

    private DecimalFormat formatter;

    public LeaderboardEntryView(Context context) {
        super(context);
    }

    public LeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeaderboardEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);

        rank = (TextView) findViewById(R.id.rank);
        avatar = (ImageView) findViewById(R.id.avatar);
        name = (TextView) findViewById(R.id.name);
        xp = (TextView) findViewById(R.id.xp);
        challenge = (Button) findViewById(R.id.challenge);
        challenge.setOnClickListener(challengeClickListener);
    }

    /**
     * Created during construction, so it exists before onFinishInflate attaches it. With no
     * listener set, clicks do nothing.
     */
    protected View.OnClickListener challengeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (challengeListener != null)
                challengeListener.onChallenge(userId);
        }
    };

    @Override
    public void setModel(LeaderboardEntry item) {
        this.userId = item.getUserId();
        Avatars.setAvatar(avatar, item.getPlayer().getPictureUrlMedium());
        final String rankText = item.getRankFormatted();
        final String nameText = item.getPlayer().getDisplayName();
        final String xpText = getScoreText(item);

        // Ranks below 100 use the separate rank column. From 100 up the column is GONE, the
        // formatted rank takes the name line, and the name and score move into the xp line through
        // TitleSubtitle.
        if (item.getRank() < 100) {
            rank.setVisibility(View.VISIBLE);
            rank.setText(rankText);
            name.setText(nameText);
            xp.setText(xpText);
        } else {
            rank.setVisibility(View.GONE);
            name.setText(rankText);
            xp.setText(new TitleSubtitle(nameText, xpText).getText(1));
        }

        // Matching the stored user id marks the player's own row. Every other row sets the normal
        // color, which also undoes the white left by an earlier model.
        if (item.getUserId() == (Preferences.getInstance().getUserId())) {
            setBackgroundResource(android.R.color.white);
        } else {
            setBackgroundResource(R.color.fragment_leaderboard_background);
        }

    }

    /**
     * Protected so subclasses can show a different score. The score is cast to int and formatted
     * as a quantity of stars.
     */
    protected String getScoreText(LeaderboardEntry item) {
        return CommodityKey.Stars.getQuantString((int)item.getScore());
    }

    /**
     * GONE removes the button from the layout, so the row reflows instead of leaving a gap.
     */
    public void showChallengeButton(boolean show) {
        if (show) {
            challenge.setVisibility(VISIBLE);
        } else {
            challenge.setVisibility(GONE);
        }
    }

    public OnChallengeListener getChallengeListener() {
        return challengeListener;
    }

    public void setChallengeListener(OnChallengeListener challengeListener) {
        this.challengeListener = challengeListener;
    }
}
