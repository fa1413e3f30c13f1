/*
 * Overrides setProgress so that, once the bar is attached to a window, a ValueAnimator steps it
 * from its current progress to the new value over 800 ms. Each frame goes through the parent's
 * setProgress. A detached bar takes the value at once.
 */
package com.renvifen.dice.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar that slides to a new progress value instead of jumping there, once it is on
 * screen.
 */
public class AnimatedProgressBar extends ProgressBar {
    private static final long DURATION = 800;

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // A bar not yet in a window, as during layout inflation, gets the value directly, since no
        // animation could be seen.
        if (!isAttachedToWindow()) {
            super.setProgress(progress);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(getProgress(), progress);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Calls the parent's setProgress, not this override, so a frame does not start
                // another animation; going from 20 to 70, each frame sets an int in between.
                AnimatedProgressBar.super.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
