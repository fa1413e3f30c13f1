/*
 * Shows the season header: player name, avatar, account level badge, season tier badge, win total,
 * progress toward the next tier, earned prizes, rank prizes and a countdown to season end.
 * setSeason fills every view and restarts the countdown; reattaching to a window replays it with
 * the stored season, and detaching cancels the timer. setScroll shrinks the height between two
 * bounds measured by computeExpandedAndCollapsed and fades secondary content in step, so that
 * measurement must run after layout and before scrolling.
 */
package com.renvifen.core.biggestwinner.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.biggestwinner.models.RankPrize;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.inventory.api.CommodityIcons;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.mask.ViewPositionUtils;
import com.renvifen.core.widgets.LevelBadge;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BiggestWinnerHeaderView extends ShadowedLinearLayout {

    /**
     * Icon set used when rendering both the earned prizes and the rank prize lines.
     */
    private static CommodityIcons inlineIcons = new CommodityIcons(R.drawable.icon_commodity_bonus_roll_inline_biggest_winner, 0, R.drawable.icon_commodity_xp_inline_biggest_winner, R.color.icon_commodity_xp_inline_biggest_winner);

    private TextView name;
    private TextView levelUpReq;
    private ImageView avatar;
    private TextView winTotal;
    private TextView prizesEarned;
    private TextView rankPrizes;
    private TextView duration;
    private ImageView seasonLevelView;
    private ProgressBar progress;
    /**
     * At most one timer is kept; it is cancelled before replacement and on detach.
     */
    private CountDownTimer countDownTimer;
    private LevelBadge levelBadge;
    /**
     * Stored so onAttachedToWindow can rebuild the views and restart the countdown.
     */
    private SeasonAndProgress season;
    private ViewGroup fadeContainer;

    /**
     * Both bounds stay zero until computeExpandedAndCollapsed runs.
     */
    private int expandedHeight;
    private int collapsedHeight;
    private SeasonEndListener seasonEndListener;

    public BiggestWinnerHeaderView(Context context) {
        super(context);
    }

    public BiggestWinnerHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BiggestWinnerHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        name = (TextView) findViewById(R.id.username);
        progress = (ProgressBar) findViewById(R.id.progressBar);
        levelUpReq = (TextView) findViewById(R.id.levelUpReq);
        avatar = (ImageView) findViewById(R.id.avatar);
        levelBadge = (LevelBadge) findViewById(R.id.levelBadge);
        winTotal = (TextView) findViewById(R.id.wins);
        prizesEarned = (TextView) findViewById(R.id.prizesEarned);
        rankPrizes = (TextView) findViewById(R.id.rankPrizes);
        duration = (TextView) findViewById(R.id.eventDuration);
        seasonLevelView = (ImageView) findViewById(R.id.seasonLevelView);
        fadeContainer = (ViewGroup) findViewById(R.id.fadeContainer);
    }

    public void setSeason(SeasonAndProgress season) {
        this.season = season;
        name.setText(Preferences.getInstance().getName());
        seasonLevelView.setImageDrawable(Tier.getLargeImgResId(seasonLevelView.getContext(), season.getLastPassedTier()));
        Avatars.setAvatar(avatar, Preferences.getInstance().getMediumUrl());
        levelBadge.setLevel(AchievementManager.getInstance().getLevel());
        int winsToNextTier = season.getWinsToNextTier();
        Tier nextTier = season.getNextTier();
        // At the last tier there is nothing to reach, so the bar and requirement text are hidden.
        if (nextTier != null) {
            progress.setVisibility(VISIBLE);
            levelUpReq.setVisibility(VISIBLE);
            levelUpReq.setText(Res.phrase(R.string.fragment_eogo_biggest_winner_to_reach_next_level).
                    put("wins", Res.pluralPhrase(R.plurals.x_win, winsToNextTier).format())
                    .put("tier", nextTier.getTierName()).format());
            // Normalized tier progress scaled to the bar's range, e.g. 0.3 with max 100 gives 30.
            progress.setProgress((int) (season.getTierProgressNormalized() * progress.getMax()));
        } else {
            progress.setVisibility(GONE);
            levelUpReq.setVisibility(GONE);
        }

        winTotal.setText("" + season.getSeasonProgress());
        setRankPrizes(season.getSeason().getRankPrizes());
        // Earned prizes are listed one per line.
        prizesEarned.setText(BiggestWinner.getPrizeSequence(season.getPrizesEarned(), "\n", inlineIcons));
        // Cancelling first keeps only one timer writing the duration text and firing the end
        // callback.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Large tablets get no countdown and the duration text is cleared.
        if (!Config.isLargeTablet()) {
            // Counts down the milliseconds left until the season end date, ticking once per
            // second.
            countDownTimer = new CountDownTimer(season.getSeason().getEndDate().getTime() - new Date().getTime(), 1000) {
                @Override
                public void onTick(long l) {
                    // Remaining milliseconds become seconds for formatElapsedTime, e.g. 3725
                    // seconds shows as 1:02:05.
                    duration.setText(Res.phrase(R.string.fragment_biggest_winner_event_ends_in_x).put("time", DateUtils.formatElapsedTime(l / 1000)).format());
                }

                @Override
                public void onFinish() {
                    // Reaching zero forwards the season end to the listener, if one is set.
                    onSeasonEnded();
                }
            };
            countDownTimer.start();
        } else {
            duration.setText("");
        }
    }

    public void setSeasonEndListener(SeasonEndListener seasonEndListener) {
        this.seasonEndListener = seasonEndListener;
    }

    private void onSeasonEnded() {
        if (seasonEndListener != null) {
            seasonEndListener.onSeasonEnded();
        }
    }

    private void setRankPrizes(List<RankPrize> prizes) {
        List<CharSequence> toJoin = new ArrayList<CharSequence>();
        for (RankPrize rankPrize : prizes) {
            // Each rank prize becomes one "first: second" line; the percentage rank method selects
            // the top-percent plural, any other method the plain top-x plural, both using the rank
            // threshold.
            toJoin.add(Res.phrase(R.string.x_colon_x)
                    .put("first", Res.pluralPhrase(rankPrize.getRankMethod() == Enums.LeaderboardRankMethod.PERCENTAGE ? R.plurals.top_x_percent : R.plurals.top_x, rankPrize.getRankThreshold()).format())
                    .put("second", BiggestWinner.getPrizeSequence(rankPrize.getPrizes(), " & ", inlineIcons))
                    .format());
        }

        // Lines are joined with newlines into one text.
        rankPrizes.setText(Utils.join("\n", toJoin));
    }

    public void setScroll(int verticalOffset) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Height falls by half of expanded plus offset, then is clamped; e.g. expanded 600,
        // collapsed 200: offset -200 gives 400, offset 0 gives 300, offset -600 gives 600.
        int newHeight = expandedHeight - (expandedHeight + verticalOffset) / 2;
        newHeight = Math.max(newHeight, collapsedHeight);
        newHeight = Math.min(newHeight, expandedHeight);
        layoutParams.height = newHeight;
        // Fade is the fraction of the collapsible range still shown, e.g. height 400 gives 200 /
        // 400 = 0.5.
        float alpha = Math.max(newHeight - collapsedHeight, 0) / (float) (expandedHeight - collapsedHeight);
        fadeContainer.setAlpha(alpha);
        rankPrizes.setAlpha(alpha);
        // The height was changed on the layout params directly, so a new layout pass is requested.
        requestLayout();
    }

    public void computeExpandedAndCollapsed() {
        // Must be called while the view is laid out at full height, since that height becomes the
        // expanded bound.
        expandedHeight = getHeight();
        // The collapsed bound keeps the avatar visible: its bottom edge within this view plus 5
        // dp.
        collapsedHeight = ViewPositionUtils.getViewPositionInAncestor(avatar, this).bottom + Utils.pixelsFromDp(5);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //reset the season if we've had one set before while in the view hierarchy
        if (season != null) {
            setSeason(season);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops ticks from updating a detached view and the end callback from firing while it is
        // off screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Callback for when the countdown reaches zero.
     */
    public interface SeasonEndListener {
        void onSeasonEnded();
    }
}
