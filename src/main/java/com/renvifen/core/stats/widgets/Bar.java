/*
 * Shows a value against a maximum by width. Each setter triggers a new layout pass, and onMeasure
 * turns the pair into a measured width, keeping the height the superclass measured.
 */
package com.renvifen.core.stats.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal stats bar: its background fills value/max of the width it is offered.
 */
public class Bar extends View {
    private int value;
    private int max;

    public Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        // The width is worked out in onMeasure, so a change needs a new measure pass, not just a
        // redraw.
        requestLayout();
    }

    public void setMax(int max) {
        this.max = max;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int available = MeasureSpec.getSize(widthMeasureSpec);
        // Example: 300 px available, value 30, max 120 gives 300*30/120 = 75. A value above max is
        // clamped to the full width, a max of 0 or less gives 0, and the long cast keeps
        // available*value from overflowing an int.
        int width = max > 0 ? (int) ((long) available * Math.min(value, max) / max) : 0;
        setMeasuredDimension(width, getMeasuredHeight());
    }
}
