/*
 * Draws one of three shapes: a green upward triangle, a red downward triangle or a gray horizontal
 * bar. The shape is chosen by the indicator state, which the public show methods set and onDraw
 * reads. pulseWithCompletion fades the whole view's alpha out and in, then calls the listener with
 * alpha back at full. The show methods only change state and request a redraw, so they work the
 * same before, during or after a pulse.
 */
package com.renvifen.dice.game.gameboard.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cydero.adapper.animation.EmptyAnimatorListener;

/**
 * Shows how the projected tournament score moved: an up arrow, a down arrow or a neutral bar. It
 * pulses while the new projection is worked out, then reports completion.
 */
public class ThinkingMachine extends View {
    private enum Indicator {NEUTRAL, UP, DOWN}

    public interface OnCompleteListener {
        public void onComplete();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Read on every draw; it starts as NEUTRAL, so a view never told otherwise shows the gray bar.
     */
    private Indicator indicator = Indicator.NEUTRAL;

    public ThinkingMachine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void pulseWithCompletion(final OnCompleteListener listener) {
        // Alpha runs from 1 to 0.2. A repeat count of 3 in REVERSE mode gives four 300 ms runs
        // (down, up, down, up), about 1.2 s in all, ending at 1.
        ObjectAnimator pulse = ObjectAnimator.ofFloat(this, View.ALPHA, 1, 0.2f);
        pulse.setDuration(300);
        pulse.setRepeatMode(ObjectAnimator.REVERSE);
        pulse.setRepeatCount(3);
        pulse.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is forced back to 1 because onAnimationEnd also fires after a cancel,
                // which could leave the view part-faded when the listener runs.
                setAlpha(1);
                // The listener is called without a null check, so a null listener fails here when
                // the pulse ends.
                listener.onComplete();
            }
        });
        pulse.start();
    }

    public void showNeutral() {
        show(Indicator.NEUTRAL);
    }

    public void showUpArrow() {
        show(Indicator.UP);
    }

    public void showDownArrow() {
        show(Indicator.DOWN);
    }

    private void show(Indicator indicator) {
        this.indicator = indicator;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The Path is reused across draws and must be reset, or each draw would add its shape to
        // those of earlier draws.
        path.reset();
        switch (indicator) {
            case UP:
                paint.setColor(Color.rgb(60, 180, 75));
                // Coordinates are fractions of the view size; on a 100x100 view the up triangle
                // has its apex at (50,20) and its base from (80,80) to (20,80).
                path.moveTo(w / 2, h * 0.2f);
                path.lineTo(w * 0.8f, h * 0.8f);
                path.lineTo(w * 0.2f, h * 0.8f);
                break;
            case DOWN:
                paint.setColor(Color.rgb(220, 50, 50));
                path.moveTo(w * 0.2f, h * 0.2f);
                path.lineTo(w * 0.8f, h * 0.2f);
                path.lineTo(w / 2, h * 0.8f);
                break;
            // NEUTRAL lands here: a bar across the middle 60% of the width and the middle 20% of
            // the height.
            default:
                paint.setColor(Color.GRAY);
                path.addRect(w * 0.2f, h * 0.4f, w * 0.8f, h * 0.6f, Path.Direction.CW);
                break;
        }
        // Joins the triangle's outline back to its first point; the rectangle is already a closed
        // contour.
        path.close();
        canvas.drawPath(path, paint);
    }
}
