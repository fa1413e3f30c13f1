/*
 * Shows a queue of unlocked achievements one at a time, as a banner that slides in, waits, and
 * slides out to the left. A constructor fills the list and measures the screen width. Each
 * onDisplay call binds views for the entry at currentlyShowingAchievementIndex, picks a
 * vanity-dice or plain-reward layout, schedules an auto-dismiss and runs animateForDisplay.
 * dismiss starts the shared slide-out animator, whose end listener either advances the index and
 * calls onDisplay again or hands off to the base class dismiss after the last entry. The dismiss
 * button, the timer callback and that listener all share the isDismissing flag.
 */
package com.renvifen.dice.game.gameboard.moments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.VanityItem;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.yahtzee.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AchievementWinMoment extends WinMoment {
    /**
     * 400 ms, used for every slide, fade and scale step. With the 500 ms start delay, the slides
     * run from 500 to 900 ms and the second-stage fades from 900 to 1300 ms.
     */
    public static final long SLIDE_ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(400);
    /**
     * Time for one full 360 degree turn of each flare; the rotations repeat until
     * displayAnimationSet is cancelled in the slide-out end listener.
     */
    public static final long ROTATION_DURATION = TimeUnit.SECONDS.toMillis(9);
    /**
     * Entries shown in order; this class only indexes the list and never edits it.
     */
    protected final List<AchievementWithProgressDto> achievements;
    /**
     * Position of the entry on screen; it starts at 0 and is incremented only after a slide-out
     * finishes, so it walks the list once.
     */
    protected int currentlyShowingAchievementIndex;
    protected TextView vanityDiceName;
    protected TextView achievementName;
    protected ImageView vanityDiceImage;
    protected View achievementFlare1;
    protected View achievementFlare2;
    protected TextView prizeCount;
    private View background;
    private View dismissButton;
    private AnimatorSet displayAnimationSet;
    private Animator backgroundLeftIn;
    private Animator achievementNameRightIn;
    private Animator vanityDiceNameRightIn;
    private Animator burst1FadeIn;
    private Animator burst2FadeIn;
    private Animator rewardFadeIn;
    private Animator vanityDiceImageScaleX;
    private Animator vanityDiceImageScaleY;
    private Animator dismissFadeIn;
    private ObjectAnimator burst1RotateClockwise;
    private ObjectAnimator burst2RotateCounterClockwise;
    private Animator everythingLeftOut;
    /**
     * Set per entry in onDisplay and read by animateForDisplay to choose which choreography to
     * assemble.
     */
    private boolean isVanityDiceMoment;
    /**
     * Width of the default display in pixels, captured once in init and used as the off-screen
     * offset for every slide.
     */
    private int screenWidth;
    /**
     * A new Timer is created for each entry; dismiss cancels the current one so a manual tap isn't
     * followed by a second dismiss from the timer.
     */
    private Timer dismissTimer;
    /**
     * Created on the constructing thread, so runnables posted from the Timer thread run on that
     * thread's looper instead.
     */
    private Handler handler = new Handler();
    /**
     * Stops the slide-out from starting twice, for example when a tap and the timer fire close
     * together; reset in the slide-out end listener.
     */
    private boolean isDismissing = false;

    public AchievementWinMoment(Activity activity, List<AchievementWithProgressDto> toShow) {
        super(activity, R.layout.achievement_win_moment);
        this.achievements = toShow;
        init();
    }

    /**
     * Keeps only vanity items whose related achievement is present and active; the list can end up
     * empty, in which case onDisplay ends the moment at once.
     */
    public AchievementWinMoment(Activity activity, Set<VanityItem> toShow, WinMomentListener winMomentListener) {
        super(activity, R.layout.achievement_win_moment);
        List<AchievementWithProgressDto> achievements = new ArrayList<AchievementWithProgressDto>();
        for (VanityItem vi : toShow) {
            if (vi.getRelatedAchievement() != null && vi.getRelatedAchievement().isActive()) {
                achievements.add(vi.getRelatedAchievement());
            }
        }
        this.achievements = achievements;
        setWinMomentListener(winMomentListener);
        init();
    }

    /**
     * Delegates to the list constructor, then attaches the listener; the index starts at 0 either
     * way.
     */
    public AchievementWinMoment(Activity activity, List<AchievementWithProgressDto> toShow, WinMomentListener winMomentListener) {
        this(activity, toShow);
        setWinMomentListener(winMomentListener);
        currentlyShowingAchievementIndex = 0;
    }

    /**
     * Shared setup for every construction path: the show sound and the screen width used for slide
     * offsets.
     */
    private void init() {
        setOnShowSound(R.raw.first_five);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    /**
     * Shows the entry at the current index, or ends the whole moment when the index is past the
     * end, which only an empty list reaches because the end listener stops at the last entry.
     */
    @Override
    protected void onDisplay() {
        if (currentlyShowingAchievementIndex >= achievements.size()) {
            // Calls the base dismiss directly, bypassing this class's slide-out, since nothing was
            // shown to slide away.
            super.dismiss();
        } else {
            AchievementWithProgressDto toShow = achievements.get(currentlyShowingAchievementIndex);
            // Looked up on every call, including re-entries from the slide-out listener for later
            // entries.
            achievementFlare1 = moment.findViewById(R.id.achievement_win_flare);
            achievementFlare2 = moment.findViewById(R.id.achievement_win_flare_2);
            dismissButton = moment.findViewById(R.id.dismiss);
            prizeCount = (TextView) moment.findViewById(R.id.achievement_prize_count);
            achievementName = (TextView) moment.findViewById(R.id.achievement_unlocked);
            vanityDiceName = (TextView) moment.findViewById(R.id.custom_dice_unlocked);
            vanityDiceImage = (ImageView) moment.findViewById(R.id.vanity_dice_image);

            // Each tap opens the achievements screen: pageIndex 1 for the plain achievement title,
            // 2 for the vanity dice name and image.
            achievementName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 1));
                }
            });

            vanityDiceName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 2));
                }
            });

            vanityDiceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 2));
                }
            });

            CommodityKey rewardCommodityKey = toShow.getRewardCommodityKey();
            // A vanity-dice moment needs a reward key and the manager's confirmation; otherwise
            // the plain reward layout is used, including when the key is null.
            if (rewardCommodityKey != null && VanityItemManager.getInstance().isVanityDiceAwardingAchievement(toShow)) {
                isVanityDiceMoment = true;
                Map<CommodityKey, VanityItem> allVDs = VanityItemManager.getInstance().getAllVanityDice();
                // rewardVD is used without a null check, so the vanity dice map must contain every
                // key that the manager treats as a vanity-dice reward.
                VanityItem rewardVD = allVDs.get(rewardCommodityKey);
                ContentDto content = Content.getContentDto(rewardVD.getCommodityKey());
                vanityDiceImage.setVisibility(View.VISIBLE);
                vanityDiceName.setVisibility(View.VISIBLE);
                achievementName.setVisibility(View.INVISIBLE);
                // Without content metadata the image falls back to the empty-dice drawable instead
                // of loading a thumbnail.
                if (content != null) {
                    Picasso.with(activity).load(content.getThumbnailLargeUrl()).into(vanityDiceImage);
                } else {
                    vanityDiceImage.setImageResource(R.drawable.vanity_dice_empty);
                }
                prizeCount.setVisibility(View.INVISIBLE);

                // Builds a two-part text: the unlocked label, then the dice name and achievement
                // description on separate lines. Spans are passed in pairs, first bold with no
                // partner, then relative sizes 1.1 and 0.7.
                vanityDiceName.setText(new TitleSubtitle(Res.getString(R.string.vanity_dice_unlocked),
                        rewardVD.getName() + "\n" +
                                toShow.getDescription())
                        .applySpan(new StyleSpan(Typeface.BOLD), null)
                        .applySpan(new RelativeSizeSpan(1.1F), new RelativeSizeSpan(0.7F))
                        .getText());
            } else {
                isVanityDiceMoment = false;
                prizeCount.setVisibility(View.VISIBLE);
                TitleSubtitle titleSubtitle = new TitleSubtitle(Res.getString(R.string.achievement_unlocked_excl), toShow.getTitle());
                titleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
                achievementName.setText(titleSubtitle.getText());
                vanityDiceImage.setVisibility(View.INVISIBLE);
                vanityDiceName.setVisibility(View.INVISIBLE);
                achievementName.setVisibility(View.VISIBLE);
                // Appending an empty string turns the quantity into its text form.
                prizeCount.setText(toShow.getRewardQuantity() + "");

                // Bonus rolls get their own icon below the count; every other reward key,
                // including null, shows the XP icon.
                if (CommodityKey.BonusRolls.equals(rewardCommodityKey)) {
                    prizeCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_commodity_bonus_roll_achievement_win_moment);
                } else {
                    prizeCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_commodity_xp_achievement_win_moment);
                }
            }

            background = moment.findViewById(R.id.achievement_win_moment_background);

            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // The TimerTask runs on the Timer's own thread, so it only posts to handler and
            // dismiss runs on the handler's thread. autoDismissDelay comes from the base class.
            dismissTimer = new Timer();
            dismissTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    });
                }
            }, autoDismissDelay);
            // Runs last so that all views above are bound before their start states are set.
            animateForDisplay();
        }
    }

    /**
     * Starts the slide-out at most once per entry, and cancels the auto-dismiss timer either way.
     * The real teardown or advance to the next entry happens in the animator's end listener, so
     * animateForDisplay must have run first to build everythingLeftOut.
     */
    @Override
    protected void dismiss() {
        if (dismissTimer != null) dismissTimer.cancel();
        if (!isDismissing) {
            isDismissing = true;
            everythingLeftOut.start();
        }
    }

    /**
     * Places the banner at the top centre of its RelativeLayout parent, wrapping its content's
     * width, with a fixed 70 dp height.
     */
    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.pixelsFromDp(70));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMargins(0, 0, 0, 0);
        return layoutParams;
    }

    /**
     * Nothing to do here; views are bound per entry in onDisplay.
     */
    @Override
    protected void onViewCreated() {
    }

    /**
     * Resets every animated view to its start state, builds the animators on the first call only,
     * then assembles a fresh AnimatorSet for the current entry's mode.
     */
    private void animateForDisplay() {
        // Start states match each animator's first value: background one screen width off the left
        // edge, both names one screen width off the right edge, fading views at alpha 0 and the
        // dice image at zero scale.
        background.setTranslationX(screenWidth * -1);
        achievementName.setTranslationX(screenWidth);
        vanityDiceName.setTranslationX(screenWidth);
        achievementFlare1.setAlpha(0);
        achievementFlare2.setAlpha(0);
        prizeCount.setAlpha(0);
        vanityDiceImage.setScaleX(0);
        vanityDiceImage.setScaleY(0);

        dismissButton.setAlpha(0);

        achievementFlare1.clearAnimation();
        achievementFlare2.clearAnimation();
        achievementFlare1.setDrawingCacheEnabled(true);
        achievementFlare1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        achievementFlare2.setDrawingCacheEnabled(true);
        achievementFlare2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Animators are created once and reused for later entries, so they keep the view
        // references found on the first call.
        if (displayAnimationSet == null) {
            backgroundLeftIn = ObjectAnimator.ofFloat(background, View.TRANSLATION_X, screenWidth * -1, 0);
            backgroundLeftIn.setDuration(SLIDE_ANIMATION_DURATION);
            backgroundLeftIn.setInterpolator(new LinearInterpolator());

            achievementNameRightIn = ObjectAnimator.ofFloat(achievementName, View.TRANSLATION_X, screenWidth, 0);
            achievementNameRightIn.setDuration(SLIDE_ANIMATION_DURATION);
            achievementNameRightIn.setInterpolator(new LinearInterpolator());

            vanityDiceNameRightIn = ObjectAnimator.ofFloat(vanityDiceName, View.TRANSLATION_X, screenWidth, 0);
            vanityDiceNameRightIn.setDuration(SLIDE_ANIMATION_DURATION);
            vanityDiceNameRightIn.setInterpolator(new LinearInterpolator());

            burst1FadeIn = ObjectAnimator.ofFloat(achievementFlare1, View.ALPHA, 0, 1);
            burst1FadeIn.setDuration(SLIDE_ANIMATION_DURATION);

            burst2FadeIn = ObjectAnimator.ofFloat(achievementFlare2, View.ALPHA, 0, 1);
            burst2FadeIn.setDuration(SLIDE_ANIMATION_DURATION);

            rewardFadeIn = ObjectAnimator.ofFloat(prizeCount, View.ALPHA, 0, 1);
            rewardFadeIn.setDuration(SLIDE_ANIMATION_DURATION);

            vanityDiceImageScaleX = ObjectAnimator.ofFloat(vanityDiceImage, View.SCALE_X, 0, 1);
            vanityDiceImageScaleX.setDuration(SLIDE_ANIMATION_DURATION);
            vanityDiceImageScaleX.setInterpolator(new OvershootInterpolator());

            vanityDiceImageScaleY = ObjectAnimator.ofFloat(vanityDiceImage, View.SCALE_Y, 0, 1);
            vanityDiceImageScaleY.setDuration(SLIDE_ANIMATION_DURATION);
            vanityDiceImageScaleY.setInterpolator(new OvershootInterpolator());

            dismissFadeIn = ObjectAnimator.ofFloat(dismissButton, View.ALPHA, 0, 1);
            dismissFadeIn.setDuration(SLIDE_ANIMATION_DURATION);

            burst1RotateClockwise = ObjectAnimator.ofFloat(achievementFlare1, View.ROTATION, 0, 360);
            burst1RotateClockwise.setDuration(ROTATION_DURATION);
            burst1RotateClockwise.setRepeatCount(ObjectAnimator.INFINITE);
            burst1RotateClockwise.setInterpolator(new LinearInterpolator());

            burst2RotateCounterClockwise = ObjectAnimator.ofFloat(achievementFlare2, View.ROTATION, 0, -360);
            burst2RotateCounterClockwise.setDuration(ROTATION_DURATION);
            burst2RotateCounterClockwise.setRepeatCount(ObjectAnimator.INFINITE);
            burst2RotateCounterClockwise.setInterpolator(new LinearInterpolator());

            // Slides the whole moment container left by one screen width; the end listener puts it
            // back at 0 before showing the next entry.
            everythingLeftOut = ObjectAnimator.ofFloat(moment, View.TRANSLATION_X, 0, screenWidth * -1);
            everythingLeftOut.setDuration(SLIDE_ANIMATION_DURATION);
            everythingLeftOut.setInterpolator(new LinearInterpolator());
            everythingLeftOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    achievementFlare1.clearAnimation();
                    achievementFlare2.clearAnimation();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isDismissing = false;
                    // Cancelling the display set stops the endlessly repeating flare rotations
                    // before the next entry or the final teardown.
                    displayAnimationSet.cancel();
                    achievementFlare1.clearAnimation();
                    achievementFlare2.clearAnimation();
                    // Only the last entry hands off to the base class dismiss; otherwise the index
                    // moves on and onDisplay shows the next entry. For example, with three entries
                    // the banner slides in and out three times.
                    if (currentlyShowingAchievementIndex == achievements.size() - 1) {
                        AchievementWinMoment.super.dismiss();
                    } else {
                        currentlyShowingAchievementIndex++;
                        moment.setTranslationX(0);
                        onDisplay();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }

        // A new set is built on every call because the choreography depends on isVanityDiceMoment,
        // which can differ between entries.
        displayAnimationSet = new AnimatorSet();
        if (isVanityDiceMoment) {
            // Vanity dice: background and name slide in together, then the dismiss button fades in
            // while the dice image scales up with an overshoot.
            displayAnimationSet.play(backgroundLeftIn).with(vanityDiceNameRightIn);
            displayAnimationSet.play(dismissFadeIn).after(vanityDiceNameRightIn);
            displayAnimationSet.play(vanityDiceImageScaleX).after(vanityDiceNameRightIn);
            displayAnimationSet.play(vanityDiceImageScaleY).after(vanityDiceNameRightIn);
        } else {
            // Plain reward: background and title slide in, then the flares, dismiss button and
            // reward count fade in. Both flares start spinning in opposite directions once the
            // first flare has finished fading.
            displayAnimationSet.play(backgroundLeftIn).with(achievementNameRightIn);
            displayAnimationSet.play(burst1FadeIn).after(achievementNameRightIn);
            displayAnimationSet.play(burst2FadeIn).after(achievementNameRightIn);
            displayAnimationSet.play(dismissFadeIn).after(achievementNameRightIn);
            displayAnimationSet.play(rewardFadeIn).after(achievementNameRightIn);
            displayAnimationSet.play(burst1RotateClockwise).after(burst1FadeIn);
            displayAnimationSet.play(burst2RotateCounterClockwise).after(burst1FadeIn);
        }
        // Half a second passes before the first slide begins.
        displayAnimationSet.setStartDelay((long) (500));
        displayAnimationSet.cancel();
        displayAnimationSet.start();
    }
}
