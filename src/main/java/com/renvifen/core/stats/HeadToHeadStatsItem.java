/*
 * Custom row that shows a centered title between two opposing bars, each with a value label, for
 * one head-to-head comparison. Each value change recolors the row so the side with the larger
 * value gets dark text and a dark gradient; ties leave both sides light. Callers set the shared
 * maximum, the values and the labels through the public setters.
 */
package com.renvifen.core.stats;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.stats.widgets.Bar;
import com.renvifen.yahtzee.R;

public class HeadToHeadStatsItem extends FrameLayout {
    private Bar leftBar;
    private Bar rightBar;
    private TextView leftLabel;
    private TextView rightLabel;

    public HeadToHeadStatsItem(Context context) {
        super(context);
        initialize();
    }

    public HeadToHeadStatsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HeadToHeadStatsItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * FrameLayout gained this four-argument constructor in API level 21.
     */
    public HeadToHeadStatsItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {
        // Inflates the row layout into this view and caches the bars and labels that the
        // recoloring uses.
        inflate(getContext(), R.layout.head_to_head_stats_item, this);
        leftBar = (Bar)findViewById(R.id.left_bar);
        rightBar = (Bar)findViewById(R.id.right_bar);
        leftLabel = (TextView)findViewById(R.id.left_label);
        rightLabel = (TextView)findViewById(R.id.right_label);
    }

    public void setLeftText(String text) {
        ((TextView)findViewById(R.id.left_label)).setText(text);
    }

    public void setRightText(String text) {
        ((TextView)findViewById(R.id.right_label)).setText(text);
    }

    public void setLeftValue(int value) {
        ((Bar)findViewById(R.id.left_bar)).setValue(value);
        // Recolors by comparing against the right bar's current value, which may still be stale
        // until setRightValue is called; the later call then sets the correct colors.
        updateBarAndTextColors();
    }

    public void setRightValue(int value) {
        ((Bar)findViewById(R.id.right_bar)).setValue(value);
        updateBarAndTextColors();
    }

    private void updateBarAndTextColors() {
        int leftValue = leftBar.getValue();
        int rightValue = rightBar.getValue();
        // For example, left 5 and right 3 darken only the left side, while 4 and 4 darken neither.
        if (leftValue > rightValue) {
            setColors(true, false);
        } else if (leftValue < rightValue) {
            setColors(false, true);
        } else {
            setColors(false, false);
        }
    }

    private void setColors(boolean darkenLeft, boolean darkenRight) {
        // Colors are looked up from resources on every call.
        int darkTextColor = Res.getColor(R.color.fragment_stats_text_title);
        int lightTextColor = Res.getColor(R.color.fragment_stats_text_value);
        int leftLabelColor = darkenLeft ? darkTextColor : lightTextColor;
        int rightLabelColor = darkenRight ? darkTextColor : lightTextColor;

        leftLabel.setTextColor(leftLabelColor);
        rightLabel.setTextColor(rightLabelColor);

        int leftStartGradientColor = Res.getColor(darkenLeft ? R.color.fragment_stats_gradient_h2h_dark_start
                : R.color.fragment_stats_gradient_h2h_light_start);
        int leftEndGradientColor = Res.getColor(darkenLeft ? R.color.fragment_stats_gradient_h2h_dark_end
                : R.color.fragment_stats_gradient_h2h_light_end);
        int rightStartGradientColor = Res.getColor(darkenRight ? R.color.fragment_stats_gradient_h2h_dark_start
                : R.color.fragment_stats_gradient_h2h_light_start);
        int rightEndGradientColor = Res.getColor(darkenRight ? R.color.fragment_stats_gradient_h2h_dark_end
                : R.color.fragment_stats_gradient_h2h_light_end);

        // The left bar runs its gradient right to left and the right bar left to right, so both
        // start colors sit next to the center.
        GradientDrawable leftGrad = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                new int[] {leftStartGradientColor, leftEndGradientColor});
        GradientDrawable rightGrad = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {rightStartGradientColor, rightEndGradientColor});
        leftBar.setBackgroundDrawable(leftGrad);
        rightBar.setBackgroundDrawable(rightGrad);


    }

    public void setCenterText(String text) {
        ((TextView)findViewById(R.id.center_text)).setText(text);
    }

    /**
     * Both bars share one maximum so their lengths can be compared.
     */
    public void setMaximumValue(int max) {
        ((Bar)findViewById(R.id.left_bar)).setMax(max);
        ((Bar)findViewById(R.id.right_bar)).setMax(max);
    }

}
