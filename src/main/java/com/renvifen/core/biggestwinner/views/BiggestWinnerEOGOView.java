/*
 * Shows a player's season tier progress at the end of a game. set hides the view unless the game's
 * end and its start both fall inside the season, then picks a win path when the game added season
 * progress and a loss path otherwise. The loss path sets the tier icons, bar and text at once. The
 * win path assumes this game added exactly one win, compares the tier before and after, and either
 * animates the bar within the tier or plays a sequence that fills the bar, shrinks both icons,
 * swaps them to the new tiers and pops them back. The animating flag stops a second win animation
 * from starting until the running one ends.
 */
package com.renvifen.core.biggestwinner.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.Season;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.inventory.api.CommodityIcons;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.yahtzee.R;

public class BiggestWinnerEOGOView extends LinearLayout {
    /**
     * Icon set handed to BiggestWinner.getPrizeSequence when the unlock message lists the new
     * tier's prizes.
     */
    private static CommodityIcons inlineIcons = new CommodityIcons(R.drawable.icon_commodity_bonus_roll_inline_biggest_winner_eogo, 0, R.drawable.icon_commodity_xp_inline_biggest_winner_eogo, 0);
    private ImageView lastTierView;
    private ImageView nextTierView;
    private ProgressBar levelProgress;
    private TextView biggestWinnerText;
    /**
     * Set at the start of the win path and cleared by the animation end listeners; while true,
     * setForWin returns without changing anything.
     */
    private boolean animating;

    public BiggestWinnerEOGOView(Context context) {
        super(context);
    }

    public BiggestWinnerEOGOView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BiggestWinnerEOGOView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up once after inflation, so the layout must contain these ids
        // before set is called.
        lastTierView = (ImageView) findViewById(R.id.lastTier);
        nextTierView = (ImageView) findViewById(R.id.nextTier);
        levelProgress = (ProgressBar) findViewById(R.id.progressBar);
        biggestWinnerText = (TextView) findViewById(R.id.biggestWinnerText);
    }

    public void set(SeasonAndProgress season, DiceGame game) {
        // A null season hides the view before game is touched; the start check uses the accepted
        // date when present, otherwise the created date.
        if (season == null || !season.getSeason().occurredDuringSeason(game.getGameOverDate())
                || !season.getSeason().occurredDuringSeason(game.getAcceptedDate() != null ? game.getAcceptedDate() : game.getCreatedDate())) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // A positive per-game season progress is treated as a win that counted toward the
            // season.
            if (game.getSeasonProgress() > 0) {
                setForWin(season, game);
            } else {
                setForLoss(season, game);
            }
        }
    }

    private void setForLoss(SeasonAndProgress season, DiceGame game) {
        Tier next = season.getNextTier();
        setStartTier(season.getLastPassedTier());
        setEndTier(next);
        // The normalized fraction is scaled to the bar's range and truncated, e.g. 0.45 with max
        // 100 gives 45.
        levelProgress.setProgress((int) (season.getTierProgressNormalized() * levelProgress.getMax()));
        int winsToNext = season.getWinsToNextTier();
        CharSequence toNextLevel = Res.pluralPhrase(R.plurals.x_win, winsToNext).format();
        // With no next tier the text is left as it was, while setEndTier hides the bar and next
        // icon.
        if (next != null) {
            biggestWinnerText.setText(Res.phrase(R.string.fragment_eogo_biggest_winner_to_reach_next_level).
                    put("wins", toNextLevel)
                    .put("tier", next.getTierName()).format());
        }
    }

    private void setForWin(SeasonAndProgress season, DiceGame game) {
        if (animating) {
            return;
        }
        animating = true;
        int newSeasonProgress = season.getSeasonProgress();
        // Reconstructs the pre-game total, e.g. 10 wins now means 9 before this game.
        int oldSeasonProgress = newSeasonProgress - 1;
        Season s = season.getSeason();
        final Tier oldTier = s.getLastPassedTier(oldSeasonProgress);
        final Tier newTier = s.getLastPassedTier(newSeasonProgress);

        final Tier nextTier = season.getNextTier();

        int oldTierLevel = Tier.getLevel(oldTier);
        int currentTierLevel = Tier.getLevel(newTier);
        // Same level before and after: the player stayed in the tier, so only the bar moves from
        // the old fraction to the new one.
        if (oldTierLevel == currentTierLevel) {
            setStartTier(newTier);
            setEndTier(nextTier);
            float before = s.getTierProgressNormalized(oldSeasonProgress);
            float progress = s.getTierProgressNormalized(newSeasonProgress);
            Animator animator = getProgressAnimator(before, progress);
            // One second of bar movement after a 600 ms delay; the end listener releases the
            // animating flag.
            animator.setDuration(1000);
            animator.setStartDelay(600);
            animator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
            });
            animator.start();

            int wins = season.getWinsToNextTier();
            String winsStr = getResources().getQuantityString(R.plurals.x_win, wins, wins);
            if (nextTier != null) {
                biggestWinnerText.setText(Res.phrase(R.string.fragment_eogo_biggest_winner_to_reach_next_level).
                        put("wins", winsStr)
                        .put("tier", nextTier.getTierName()).format());
            }
        } else {
            // Tier crossed: the left icon shows the old tier and the right shows the tier just
            // reached, so the bar fills toward it.
            setStartTier(oldTier);
            setEndTier(newTier);
            float before = s.getTierProgressNormalized(oldSeasonProgress);
            Animator progressEmptyAnimator = getProgressAnimator(before, 1);
            Animator tiersOutAnimator = getTiersOutAnimator();
            Animator tiersInAnimator = getTiersInAnimator();
            // At this point both icons are scaled to zero, so the bar reset and the switch to the
            // new and next tiers happen while they are invisible.
            tiersInAnimator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    levelProgress.setProgress(0);
                    setStartTier(newTier);
                    setEndTier(nextTier);
                }
            });
            AnimatorSet set = new AnimatorSet();
            // Order matters: fill the bar, shrink the icons, then grow them again with the swapped
            // images.
            set.playSequentially(progressEmptyAnimator, tiersOutAnimator, tiersInAnimator);

            set.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                }
            });
            // AnimatorSet.setDuration applies to each child, so each of the three steps lasts one
            // second, about three seconds after the 600 ms delay.
            set.setDuration(1000);
            set.setStartDelay(600);
            set.start();
            if (newTier != null) {
                // The unlock message names the new tier and lists its prizes joined with " & ".
                biggestWinnerText.setText(Res.phrase(R.string.fragment_eogo_biggest_winner_you_have_unlocked).
                        put("tier", newTier.getTierName())
                        .put("prize", BiggestWinner.getPrizeSequence(newTier.getPrizes(), " & ", inlineIcons))
                        .format());
            }
        }
    }

    private Animator getTiersOutAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Both icons shrink together on both axes; the anticipate interpolator first pulls them
        // slightly larger before shrinking.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(lastTierView, View.SCALE_X, 1, 0),
                ObjectAnimator.ofFloat(lastTierView, View.SCALE_Y, 1, 0),
                ObjectAnimator.ofFloat(nextTierView, View.SCALE_X, 1, 0),
                ObjectAnimator.ofFloat(nextTierView, View.SCALE_Y, 1, 0));
        animatorSet.setInterpolator(new AnticipateInterpolator());

        return animatorSet;
    }

    private Animator getTiersInAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(lastTierView, View.SCALE_X, 0, 1),
                ObjectAnimator.ofFloat(lastTierView, View.SCALE_Y, 0, 1),
                ObjectAnimator.ofFloat(nextTierView, View.SCALE_X, 0, 1),
                ObjectAnimator.ofFloat(nextTierView, View.SCALE_Y, 0, 1));
        // The overshoot interpolator grows the icons past full size before settling at scale 1.
        animatorSet.setInterpolator(new OvershootInterpolator());
        return animatorSet;
    }

    private void setEndTier(Tier next) {
        // The image is set even for null, which yields a level 0 badge with empty text.
        nextTierView.setImageDrawable(Tier.getSmallImgResId(nextTierView.getContext(), next));
        // With no next tier both the bar and the right icon are hidden.
        if (next != null) {
            levelProgress.setVisibility(VISIBLE);
            nextTierView.setVisibility(VISIBLE);
        } else {
            levelProgress.setVisibility(GONE);
            nextTierView.setVisibility(GONE);
        }
    }

    private void setStartTier(Tier last) {
        lastTierView.setImageDrawable(Tier.getSmallImgResId(lastTierView.getContext(), last));
    }


    /**
     * Converts fractions to bar units by truncation, e.g. max 1000 with 0.25 and 0.5 animates from
     * 250 to 500, writing each frame's value into the bar.
     */
    private Animator getProgressAnimator(float before, float progress) {
        int maxProgress = levelProgress.getMax();
        int beforeProgress = (int) (maxProgress * before);
        int afterProgress = (int) (maxProgress * progress);
        ValueAnimator progressAnimator = ValueAnimator.ofInt(beforeProgress, afterProgress);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                levelProgress.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        return progressAnimator;
    }
}
