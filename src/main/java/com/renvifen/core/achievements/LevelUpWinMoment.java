/*
 * Shows a level-up celebration over the whole activity and blocks the UI beneath it until the
 * player taps continue. show() adds a dimmed full-screen overlay to the content view before the
 * base class shows the inflated layout. onDisplay() then finds the views, fills in the achievement
 * title and reward, wires the dismiss button and starts the entrance animation. dismiss() removes
 * that same overlay, so show() must run before dismiss().
 */
package com.renvifen.core.achievements;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.invite.widgets.AchievementCongratsDrawable;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.yahtzee.R;

public class LevelUpWinMoment extends WinMoment {
    public static String TAG = LevelUpWinMoment.class.getCanonicalName();
    
    /**
     * Supplies the title and reward quantity shown on screen. It is fixed for the life of this
     * moment.
     */
    private final AchievementWithProgressDto achievement;
    
    private RelativeLayout screen;
    private TextView levelTextView;
    private TextView rewardTextView;
    private View continueButton;
    /**
     * True from the end of show() until the end of dismiss().
     */
    private boolean isShowing;
    private ImageView congratsBanner;
    

    public LevelUpWinMoment(AchievementWithProgressDto achievement, Activity activity) {
        super(activity, R.layout.level_up_win_moment);
        this.achievement = achievement;
    }

    /**
     * The moment wraps its content and is centred in the parent, with a 15dp margin on the left
     * and right.
     */
    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int fifteenDp = Utils.pixelsFromDp(15);
        int bottomMargin = Utils.pixelsFromDp(60);
        layoutParams.setMargins(fifteenDp, 0, fifteenDp, 0);
        return layoutParams;
    }

    @Override
    protected void onViewCreated() {

    }

    @Override
    public void show() {
        // The overlay is created fresh on each show() and kept in a field, so dismiss() can remove
        // exactly this view.
        screen = new RelativeLayout(activity);
        screen.setBackgroundResource(R.color.theme_shade_dark);

        ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
        
        decorView.addView(screen, new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        isShowing = true;
        // The overlay is added before the base class shows the moment, so the dimmed background
        // sits underneath it.
        super.show();
    }

    @Override
    protected void dismiss() {
        // The overlay is hidden and detached before the base class dismisses. isShowing is cleared
        // only after both steps.
        screen.setVisibility(View.GONE);
        ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
        decorView.removeView(screen);
        super.dismiss();

        isShowing = false;
    }

    @Override
    protected void onDisplay() {
        // Returning true consumes every touch on the overlay, so views behind the dimmed
        // background cannot be pressed while the moment is up.
        screen.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The lookups go through the activity and not the moment view. They rely on the layout
        // already being attached to the activity's window.
        levelTextView = (TextView) activity.findViewById(R.id.levelTextView);
        rewardTextView = (TextView) activity.findViewById(R.id.rewardTextView);
        continueButton = activity.findViewById(com.cydero.ads.R.id.continue_button);
        congratsBanner = (ImageView) activity.findViewById(R.id.banner);
        congratsBanner.setImageDrawable(new AchievementCongratsDrawable(activity));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // For example, a title of "Level 5" shows as "Level 5!", and a reward quantity of 50 shows
        // as "+50".
        levelTextView.setText(achievement.getTitle() + "!");
        rewardTextView.setText("+" + achievement.getRewardQuantity());
        animate();
    }

    private void animate() {
        // The start values are set at once because the set has a 500 ms start delay. Without them
        // the moment would show at its final place until the animation began. It then slides up
        // 1000 px with an overshoot and fades in over 1200 ms.
        this.moment.setTranslationY(1000);
        this.moment.setAlpha(0);
        Animator momentPositionAnimator = ObjectAnimator.ofFloat(this.moment, "translationY", 1000, 0);
        Animator momentAlphaAnimator = ObjectAnimator.ofFloat(this.moment, "alpha", 0,1);
        Interpolator interpolator = new OvershootInterpolator();
        momentPositionAnimator.setInterpolator(interpolator);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1200);
        animatorSet.setStartDelay(500);
        animatorSet.playTogether(momentPositionAnimator,momentAlphaAnimator);
        animatorSet.start();
    }

    public boolean isShowing() {
        return isShowing;
    }
}
