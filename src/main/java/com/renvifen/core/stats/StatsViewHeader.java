/*
 * Header view for a player's stats page: it inflates its own layout and shows the avatar, the name
 * with an XP count, a level badge and progress toward the next level. Every constructor runs
 * initialize, which binds the child views and makes the leaderboards button post a
 * ScrollToLeaderboardEvent on the app event bus. setDetails then fills the views from whatever
 * stats, XP and level the caller passes. It looks up missing pieces from preferences, the
 * achievement manager and the inventory only when the id is the signed-in user's; for other users
 * it only falls back to the stored DicePlayer name.
 */
package com.renvifen.core.stats;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.stats.v3.Stats;
import com.renvifen.core.stats.v4.XP;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.LevelBadge;
import com.renvifen.dice.ui.AnimatedProgressBar;
import com.renvifen.yahtzee.R;

public class StatsViewHeader extends RelativeLayout {

    /**
     * Read once when the class loads; a level at or above this value hides the "needed to reach"
     * text and the progress bar.
     */
    private static final int MAX_LEVEL = Settings.getMutableInt(R.integer.achievement_max_level);

    private ImageView profilePicture;
    private TextView playerName;
    private Button leaderboardsButton;
    private TextView level;
    private LevelBadge levelBadge;
    private AnimatedProgressBar progressBar;

    public StatsViewHeader(Context context) {
        super(context);
        initialize();
    }

    public StatsViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public StatsViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatsViewHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Must finish before setDetails runs, since setDetails writes to every view field assigned
     * here; inflate attaches the layout's children to this view, so findViewById finds them within
     * it.
     */
    private void initialize() {
        inflate(getContext(), R.layout.stats_view_header, this);
        profilePicture = (ImageView) findViewById(R.id.avatar);
        playerName = (TextView) findViewById(R.id.name_and_xp);
        levelBadge = (LevelBadge) findViewById(R.id.level_badge);
        level = (TextView) findViewById(R.id.level);
        progressBar = (AnimatedProgressBar) findViewById(R.id.progressBar);

        leaderboardsButton = (Button) findViewById(R.id.btn_leaderboards);
        leaderboardsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only posts an event, so the scroll is done by whoever listens on the
                // bus.
                Application.getEventBus().post(new ScrollToLeaderboardEvent());
            }
        });
    }

    public void setUserId(long userId) {
        // With nothing cached, another user's header shows only a stored name or "-", with no
        // level, XP or avatar change.
        setDetails(userId, null, null, null);
    }

    /**
     * Null arguments mean "look it up", but XP and level are looked up only for the signed-in
     * user.
     */
    public void setDetails(long userId, Stats cachedStats, XP cachedXP, Integer levelInt) {
        boolean isCurrentPlayer = userId == Preferences.getInstance().getUserId();
        String displayName = null;

        if (isCurrentPlayer) {
            displayName = Preferences.getInstance().getName();
        }

        //get the player's name
        if (cachedStats == null && displayName == null) {
            // Reached when no stats are passed and no preference name was found, which includes
            // every user other than the signed-in one.
            DicePlayer dicePlayer = Application.getStorage().get(userId, DicePlayer.class);
            if (dicePlayer != null) displayName = dicePlayer.getDisplayName();
        } else if (cachedStats != null) {
            // Passed stats win over the preference name, even for the signed-in user.
            displayName = cachedStats.getName();
        }

        //get the XP
        if (cachedXP == null && isCurrentPlayer) {
            int currentXP = InventoryManager.getQuantity(CommodityKey.Stars);
            int lifetimeXP = AchievementManager.getInstance().getUserAchievements().getStarsInInventory();
            // Takes the larger of the Stars inventory count and the achievement record's count, so
            // 40 and 55 give 55 XP.
            cachedXP = new XP(Math.max(lifetimeXP, currentXP));
        }

        //get the user's level
        if (levelInt == null && isCurrentPlayer) {
            levelInt = AchievementManager.getInstance().getLevel();
        }

        //Here we check to see if this level is the max level
        if (isCurrentPlayer && levelInt < MAX_LEVEL) {
            int xp = AchievementManager.getInstance().getXpForNextLevel();
            // For example, 500 XP for the next level minus 420 held gives 80 needed; zero or less
            // hides the row.
            int xpGain = xp - cachedXP.getXpCount();
            if (xpGain > 0) {
                level.setVisibility(View.VISIBLE);
                // The phrase gets a colored, bold star amount for "needed" and the next level
                // number for "level".
                level.setText(
                        Res.phrase(R.string.x_needed_to_reach_level_x)
                                .put("needed", Res.spanString(
                                        CommodityKey.Stars.getQuantString(xpGain),
                                        new CharacterStyle[]{
                                                new ForegroundColorSpan(Res.getColor(R.color.fragment_achievements_statsheader_text_level)),
                                                new StyleSpan(Typeface.BOLD)
                                        }
                                ))
                                .put("level", levelInt + 1)
                                .format()
                );
                int currentLevelXP = AchievementManager.getInstance().getXpForCurrentLevel();
                // The bar runs from the current level's threshold, not from zero: thresholds 300
                // and 500 with 420 XP give max 200 and progress 120.
                progressBar.setMax(AchievementManager.getInstance().getXpForNextLevel() - currentLevelXP);
                progressBar.setProgress(cachedXP.getXpCount() - currentLevelXP);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                level.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        } else  {
            level.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        //Here we update the level badge
        if (levelInt != null) {
            levelBadge.setLevel(levelInt);
        }

        //Here we update the name and the xp amount
        if (displayName != null && cachedXP != null) {
            // The XP part starts with a bar separator, e.g. "| 55 " followed by the xp string
            // resource, and is added after the bold name.
            String xpStr = String.format("| %d %s", cachedXP.getXpCount(), getResources().getString(R.string.xp));
            TitleSubtitle playerNameTitleSubtitle = new TitleSubtitle(displayName, xpStr).applySpan(new StyleSpan(Typeface.BOLD), null);
            playerName.setText(playerNameTitleSubtitle.getText(1));
        } else if (displayName != null && cachedXP == null) {
            TitleSubtitle playerNameTitleSubtitle = new TitleSubtitle(displayName).applySpan(new StyleSpan(Typeface.BOLD), null);
            playerName.setText(playerNameTitleSubtitle.getText(1));
        } else {
            // Shown when no name came from the arguments, preferences or storage.
            playerName.setText("-");
        }

        //Here we set the avatar stuff
        if (cachedStats != null) {
            Avatars.setAvatar(profilePicture, cachedStats.getPictureUrlLarge(), userId);
        } else if (isCurrentPlayer) {
            Avatars.setAvatar(profilePicture, Preferences.getInstance().getLargeUrl(), userId);
        }
    }

    /**
     * An {@link Application#getEventBus()} event, posted when the leaderboards button is clicked.
     */
    public static class ScrollToLeaderboardEvent { }

}
