/*
 * Leaderboard row for the season board, built on the shared entry view. It shows the score as a
 * pluralized win count and adds a season tier badge supplied through setTier.
 */
package com.renvifen.core.biggestwinner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.yahtzee.R;

public class BiggestWinnerLeaderboardEntryView extends LeaderboardEntryView {

    private ImageView seasonLevelView;

    public BiggestWinnerLeaderboardEntryView(Context context) {
        super(context);
    }

    public BiggestWinnerLeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BiggestWinnerLeaderboardEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The badge view is found after inflation, so setTier needs an inflated view.
        seasonLevelView = (ImageView) findViewById(R.id.seasonLevelView);
    }

    @Override
    protected String getScoreText(LeaderboardEntry item) {
        // The score is truncated to an int before picking the plural form, e.g. 7.9 becomes 7.
        return Res.pluralPhrase(R.plurals.x_win, (int) item.getScore()).format().toString();
    }

    public void setTier(Tier tier) {
        // A null tier shows the level 0 badge with empty text.
        seasonLevelView.setImageDrawable(Tier.getSmallImgResId(seasonLevelView.getContext(), tier));
    }
}
