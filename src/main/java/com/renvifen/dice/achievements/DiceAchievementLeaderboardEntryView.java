/*
 * A leaderboard row that adds a star-level badge to the base entry view. The badge view is looked
 * up once after inflation. Each setModel call lets the superclass bind the entry, then shows the
 * entry player's star level on the badge.
 */
package com.renvifen.dice.achievements;

import android.content.Context;
import android.util.AttributeSet;

import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.widgets.LevelBadge;
import com.renvifen.yahtzee.R;

public class DiceAchievementLeaderboardEntryView extends LeaderboardEntryView {
    public static String TAG = DiceAchievementLeaderboardEntryView.class.getCanonicalName();
    private LevelBadge levelText;

    public DiceAchievementLeaderboardEntryView(Context context) {
        super(context);
    }

    public DiceAchievementLeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiceAchievementLeaderboardEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        levelText = (LevelBadge) findViewById(R.id.levelText);
    }

    @Override
    public void setModel(final LeaderboardEntry item) {
        super.setModel(item);
        setLevel(item.getPlayer().getStarLevel());
    }

    /**
     * This is the single place the level reaches the badge, so a subclass can override it to
     * change how the level is shown.
     */
    protected void setLevel(int level) {
            levelText.setLevel(level);
    }
}
