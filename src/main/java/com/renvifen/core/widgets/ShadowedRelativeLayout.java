/*
 * Draws a fading EdgeShadow band inside the bottom edge of a RelativeLayout, over its children.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with a shadow along its bottom edge.
 */
public class ShadowedRelativeLayout extends RelativeLayout {
    private final EdgeShadow shadow = new EdgeShadow(this, false);

    public ShadowedRelativeLayout(Context context) {
        super(context);
    }

    public ShadowedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the shadow lands on top of them; reversed, any child touching the
        // bottom edge would cover the band.
        super.dispatchDraw(canvas);
        shadow.draw(canvas);
    }
}
