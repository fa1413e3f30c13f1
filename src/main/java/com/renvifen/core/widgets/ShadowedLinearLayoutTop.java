/*
 * Draws a fading EdgeShadow band inside the top edge of a LinearLayout, over its children.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a shadow along its top edge.
 */
public class ShadowedLinearLayoutTop extends LinearLayout {
    private final EdgeShadow shadow = new EdgeShadow(this, true);

    public ShadowedLinearLayoutTop(Context context) {
        super(context);
    }

    public ShadowedLinearLayoutTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowedLinearLayoutTop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the shadow lands on top of them; reversed, a child reaching the
        // top edge would cover the band.
        super.dispatchDraw(canvas);
        shadow.draw(canvas);
    }
}
