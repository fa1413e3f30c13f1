/*
 * Wraps a StatsViewHeader child found in the inflated layout and, on each update call, points it
 * at the user id currently held by the Preferences singleton.
 */
package com.renvifen.dice.achievements;

import android.content.Context;
import android.util.AttributeSet;

import com.renvifen.core.stats.StatsViewHeader;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.yahtzee.R;

public class AchievementStatsHeader extends ShadowedLinearLayout {
    private StatsViewHeader statsViewHeader;

    public AchievementStatsHeader(Context context) {
        super(context);
    }

    public AchievementStatsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs onFinishInflate to have run first; before that statsViewHeader is still null and this
     * call would throw.
     */
    public void update() {
        Preferences preferences = Preferences.getInstance();
        statsViewHeader.setUserId(preferences.getUserId());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        statsViewHeader = (StatsViewHeader) findViewById(R.id.stats_view_header);
    }
}
