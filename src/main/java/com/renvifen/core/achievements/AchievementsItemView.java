/*
 * Renders one achievement row from an AchievementWithProgressDto. setModel fills the title, steps
 * text and progress bar, then calls setType, setStatus and setIcon in that order, and later steps
 * override the row click listener and the steps colour set earlier. Child views are looked up once
 * in onFinishInflate, which must run before setModel. Daily goals run a one-second CountDownTimer
 * kept in a field. Taps go to an optional OnItemUpdateListener: row taps as actions, and claim
 * taps as completions that mark the model Complete and, when settings allow, claim the matching
 * Google achievement through the hosting BaseActivity.
 */
package com.renvifen.core.achievements;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydero.adapper.interfaces.Populatable;
import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementRewardDto;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.achievements.datasource.GoogleAchievementMetadataDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.yahtzee.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

public class AchievementsItemView extends ShadowedLinearLayout implements Populatable<AchievementWithProgressDto> {

    //region Members
    protected TextView steps;
    protected TextView prizeCount;
    protected TextView title;
    protected TextView description;
    protected ImageButton enter;
    protected TextView timer;
    protected FontButton claim;
    /**
     * Title size in pixels as inflated, read before setModel can shrink it, so every bind scales
     * from the same base instead of compounding.
     */
    protected float defaultTextSize;

    /**
     * Only daily goals create a timer; it is cancelled before a replacement starts and when the
     * view is detached, so a reused row never has two timers writing the timer text.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * May be null; both click handlers check it, so without a listener a claim tap only changes
     * the model's status.
     */
    private OnItemUpdateListener listener;
    private ProgressBar progressBar;
    private ImageView achievementIcon;
    private View claimedBadge;

    /**
     * Shared by all rows; shows at most two decimals and drops trailing zeros, so 1.5 prints as
     * "1.5" and 2.0 as "2".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.##");
    //endregion

    //region Public Types

    public interface OnItemUpdateListener {
        /**
         * Receives the model already switched to Complete and the claim button that was tapped.
         */
        void onComplete(AchievementWithProgressDto achievement, View view);

        /**
         * Called for taps on the whole row, which only has a listener when the achievement has a
         * core action and is neither ready for completion nor complete.
         */
        void onAction(AchievementWithProgressDto achievement);
    }

    //endregion

    //region Construction

    public AchievementsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Apart from description, these views are used later without null checks, so the inflated
        // layout must contain every one of these ids.
        title = (TextView) findViewById(com.cydero.fontain.R.id.title);
        description = (TextView) findViewById(R.id.description);
        defaultTextSize = title.getTextSize();
        steps = (TextView) findViewById(R.id.achievement_steps);
        prizeCount = (TextView) findViewById(R.id.achievement_prize_count);
        enter = (ImageButton) findViewById(R.id.enter);
        timer = (TextView) findViewById(R.id.achievement_timer);
        claim = (FontButton) findViewById(R.id.achievement_claim);
        claimedBadge = findViewById(R.id.claimed_badge);
        progressBar = (ProgressBar) findViewById(R.id.achievement_progress_bar);
        achievementIcon = (ImageView) findViewById(R.id.achievement_icon);
    }
    //endregion

    //region Overrides

    @Override
    public void setModel(final AchievementWithProgressDto achievement) {
        title.setText(achievement.getTitle());
        title.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_text_title));
        // description is the one child allowed to be missing from the layout.
        if (description != null) {
            description.setText(achievement.getDescription());
        }
        // Example: a 45-character title is drawn at 75% of defaultTextSize, while a 40-character
        // one keeps full size. The else branch restores the size when setModel is called again on
        // the same view.
        if (achievement.getTitle().length() > 40) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * 0.75f);
        } else {
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        }

        steps.setText(Res.phrase(R.string.par_x_slash_x_par)
            .put("first", achievement.getMetricProgress())
            .put("second", achievement.getMetricQuantity())
            .format());


        // The cast makes this float division: 3 of 4 gives 0.75, 0 of 0 gives NaN and 5 of 0 gives
        // Infinity.
        float progressPercentage = (float) achievement.getMetricProgress() / achievement.getMetricQuantity();
        // The negated <= also catches NaN, which fails every comparison, so NaN is clamped to 1
        // along with values above 1, such as 7 of 5 (1.4).
        if (!(progressPercentage <= 1F))
        {
            progressPercentage = 1F;
        }

        setAchievementProgress(progressPercentage);

        setOnClickListener(null);
        if (achievement.hasCoreAction())
        {
            setOnClickListener(createActionListener(achievement));
        } else
        {
            setOnClickListener(null);
        }

        int stepsVisibility = View.VISIBLE;

        // Steps text is hidden for per-game client tracking and whenever showProgress is off,
        // whatever the status.
        if (achievement.getTrackingMethod() == Enums.AchievementTrackingMethod.ClientTracksPerGame)
        {
            stepsVisibility = View.GONE;
        }else if (!achievement.isShowProgress()){
            stepsVisibility = View.GONE;
        }

        steps.setVisibility(stepsVisibility);
        steps.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_text_steps));
        // The bar shows only for non-goal achievements still in progress with showProgress on;
        // goals, ready items and completed items hide it.
        setProgressVisibility(achievement.isShowProgress() && achievement.getType() != Enums.AchievementType.Goal && achievement.getStatus() != Enums.AchievementStatus.ReadyForCompletion && achievement.getStatus() != Enums.AchievementStatus.Complete);
        setType(achievement);
        // Runs after the row listener is set because the ReadyForCompletion and Complete cases
        // clear it again, which leaves the claim button as the only tap target in those states.
        setStatus(achievement);
        setIcon(achievement);

        // Runs after setType, so the goal colour it gave the steps survives only for
        // ReadyForCompletion; every other status gets the title colour.
        if (achievement.getStatus() != Enums.AchievementStatus.ReadyForCompletion) {
            steps.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_text_title));
        }

    }

    private void setProgressVisibility(boolean b) {

        if (b) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(GONE);
        }

    }

    private void setAchievementProgress(float progressPercentage) {

        // Scales the 0 to 1 fraction by 100 and truncates, so 0.337 becomes 33.
        progressBar.setProgress((int) (progressPercentage * 100));

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops further ticks from updating a view that is no longer shown.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDetachedFromWindow();
    }
    //endregion

    //region Public Methods

    public void setType(AchievementWithProgressDto achievement) {
        // Daily goals get the gold background and a live countdown, and other goals the yellow
        // mini-goal look with no timer; the enter arrow is hidden for every goal. Non-goal types
        // show the arrow and the state-list background only when a core action exists.
        switch (achievement.getType()) {
            case Goal:
                if (achievement.getScope() == Enums.AchievementScope.Daily) {
                    setBackgroundResource(R.drawable.achievements_item_background_gold);
                    title.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_daily_text_goal));
                    steps.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_daily_text_goal));
                    // Fills the timer text at once, before the first tick replaces it.
                    timer.setText(Res.phrase(R.string.fragment_achievement_daily_time_remaining).put("time", achievement.getRemainingTime()).format());
                    timer.setVisibility(VISIBLE);
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }

                    // Counts down to getValidTo from the current clock in one-second ticks; if
                    // validTo is already past, the duration is zero or negative and Android's
                    // CountDownTimer calls onFinish at once, showing the expired text.
                    mCountDownTimer = new CountDownTimer(achievement.getValidTo().getTime() - new Date().getTime(), 1000) {
                        // Whole hours are counted from the milliseconds, the minutes formatted
                        // as a UTC time, e.g. 5,400,000 ms -> "1h 30m".
                        private SimpleDateFormat sdf = new SimpleDateFormat("m'm'");
                        private Date d = new Date();

                        {
                            // With UTC the minute field comes straight from the millisecond count;
                            // a local zone with a half-hour offset would shift it by 30.
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }

                        @Override
                        public void onTick(long millisUntilFinished) {
                            d.setTime(millisUntilFinished);
                            timer.setText(Res.phrase(R.string.fragment_achievement_daily_time_remaining).put("time", (millisUntilFinished / 3600000) + "h " + sdf.format(d)).format());
                        }

                        @Override
                        public void onFinish() {

                            timer.setText(R.string.fragment_achievement_daily_expired);
                        }
                    }.start();
                } else {
                    // Replaces the progress text that setModel wrote with the mini-goal label.
                    steps.setText(R.string.fragment_achievement_mini_goal);
                    setBackgroundResource(R.drawable.achievements_item_background_yellow);
                    title.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_daily_text_goal));
                    steps.setTextColor(getResources().getColor(R.color.fragment_achievements_entry_daily_text_goal));
                    timer.setVisibility(GONE);
                    // Mini-Goal
                }
                enter.setVisibility(GONE);
                break;
            default:
                timer.setVisibility(GONE);

                if (achievement.hasCoreAction()) {
                    enter.setVisibility(VISIBLE);
                    setBackgroundResource(R.drawable.achievements_item_background_states);
                } else {
                    enter.setVisibility(GONE);
                    setBackgroundResource(R.drawable.achievements_item_background_white);
                }
                break;
        }
    }

    /**
     * Also decides tap handling: ReadyForCompletion shows the claim button with a fresh listener
     * and clears the row listener, Complete shows the claimed badge, and any other status shows
     * the reward and icon.
     */
    public void setStatus(AchievementWithProgressDto achievement) {
        switch (achievement.getStatus()) {
            case ReadyForCompletion:

                achievementIcon.setVisibility(GONE);
                prizeCount.setVisibility(VISIBLE);

                claim.setVisibility(VISIBLE);
                claim.setOnClickListener(createCompleteListener(achievement));

                claimedBadge.setVisibility(GONE);
                setOnClickListener(null);
                // setPrizeCount may hide the count again when there are no rewards.
                setPrizeCount(achievement);

                break;
            case Complete:

                // INVISIBLE keeps the space the prize count takes up, unlike GONE.
                prizeCount.setVisibility(INVISIBLE);
                achievementIcon.setVisibility(VISIBLE);

                claim.setVisibility(GONE);
                claimedBadge.setVisibility(View.VISIBLE);
                setOnClickListener(null);

                break;
            default:

                prizeCount.setVisibility(VISIBLE);
                achievementIcon.setVisibility(VISIBLE);

                claim.setVisibility(GONE);
                claimedBadge.setVisibility(View.GONE);
                setPrizeCount(achievement);

                break;

        }
    }

    protected View.OnClickListener createCompleteListener(final AchievementWithProgressDto achievement) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                //only handle the claim while the achievement is still waiting for completion.
                boolean isFirstTimeClaim = achievement.getStatus() == Enums.AchievementStatus.ReadyForCompletion;

                if (isFirstTimeClaim) {
                    // Status changes to Complete before anything else, so a second tap on the same
                    // model fails the check above and does nothing, and the listener sees the
                    // updated status.
                    achievement.setStatus(Enums.AchievementStatus.Complete);

                    if (listener != null) {
                        listener.onComplete(achievement, v);
                    }

                    // The Google claim runs only when both settings flags are on and the model
                    // carries Google metadata.
                    if (Settings.getMutableBoolean(R.bool.google_play_game_services_enabled) && Settings.getMutableBoolean(R.bool.google_play_client_achievements_enabled)) {
                        GoogleAchievementMetadataDto googleAchievementMetadataDto = achievement.getMetadataAs(GoogleAchievementMetadataDto.class);
                        if (googleAchievementMetadataDto != null) {
                            // A context that is not a BaseActivity, or a NullPointerException
                            // raised during the claim, is logged instead of thrown; the model
                            // stays Complete either way.
                            try {
                                BaseActivity baseActivity = (BaseActivity) getContext();
                                baseActivity.claimGoogleAchievement(googleAchievementMetadataDto);
                            } catch (ClassCastException e) {
                                Timber.e(e, e.getMessage());
                            } catch (NullPointerException e) {
                                Timber.e(e, e.getMessage());
                            }
                        }

                    }
                }
            }
        };
    }

    private View.OnClickListener createActionListener(final AchievementWithProgressDto achievement) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onAction(achievement);
            }
        };
    }

    public void setOnItemUpdateListener(OnItemUpdateListener listener) {
        this.listener = listener;
    }
    //endregion

    //region Private Methods

    private void setIcon(AchievementWithProgressDto achievement) {
        // Without group metadata, the unknown group's drawable is used.
        final AchievementGroupMetadata achievementGroupMetadata = achievement.getMetadataAs(AchievementGroupMetadata.class);
        AchievementGroupMetadata.AchievementGroup group;
        if (achievementGroupMetadata != null) {
            group = achievementGroupMetadata.getGroup();
        } else {
            group = AchievementGroupMetadata.AchievementGroup.unknown;
        }
        // Daily achievements always use the daily icon, whatever group their metadata names.
        if (achievement.getScope() == Enums.AchievementScope.Daily) {
            AchievementGroupMetadata.AchievementGroup dailyGroup = AchievementGroupMetadata.AchievementGroup.DailyAchievement;
            achievementIcon.setImageDrawable(dailyGroup.getDrawable(getContext()));
        } else {
            achievementIcon.setImageDrawable(group.getDrawable(getContext()));
        }

        // Same badge rule as setStatus: only Complete shows it.
        if (achievement.getStatus() == Enums.AchievementStatus.Complete) {
            claimedBadge.setVisibility(View.VISIBLE);
        } else {
            claimedBadge.setVisibility(View.GONE);

        }
    }

    private void setPrizeCount(AchievementWithProgressDto achievement) {
        // The rewards list must not be null. Only its first entry is shown, and an empty list
        // hides the count while keeping its space.
        List<AchievementRewardDto> rewards = achievement.getAchievementRewards();
        if (rewards.isEmpty()) {
            prizeCount.setVisibility(INVISIBLE);
        } else {
            prizeCount.setVisibility(VISIBLE);
            AchievementRewardDto reward = rewards.get(0);
            // Bonus rolls show the exact quantity with the roll icon; any other commodity gets the
            // XP icon and an abbreviated number.
            if (CommodityKey.BonusRolls.equals(reward.getCommodityKey())) {
                prizeCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_commodity_bonus_roll_achievement_prize);
                prizeCount.setText(reward.getQuantity() + "");
            } else {
                prizeCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_commodity_xp_achievement_prize);
                prizeCount.setText(formatRewardQuantity(reward.getQuantity()));
            }
        }
    }

    /**
     * The thresholds pick the unit, then decimalFormat rounds: 999 gives "999", 1500 gives "1.5K",
     * 2,345,678 gives 2.345678, shown as "2.35M", and 1,000,000,000 gives "1B". Negative
     * quantities fall into the first branch and print unchanged.
     */
    private String formatRewardQuantity(int quantity) {
        String formattedQuantity;
        if (quantity < 1000) {
            formattedQuantity = quantity + "";
        } else if (quantity < 1000000) {
            formattedQuantity = decimalFormat.format(quantity / 1000.0) + "K";
        } else if (quantity < 1000000000) {
            formattedQuantity = decimalFormat.format(quantity / 1000000.0) + "M";
        } else {
            formattedQuantity = decimalFormat.format(quantity / 1000000000.0) + "B";
        }

        return formattedQuantity;
    }
    //endregion
}
