/*
 * Fills its whole area with translucent black, except for rectangles cut out where each view of
 * the current mask lies, so those views show through. The mask is read on each draw and can be
 * replaced at any time. With no mask, the whole area is darkened.
 */
package com.renvifen.dice.game.tutorial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Region;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.util.mask.Mask;
import com.renvifen.core.util.mask.ViewPositionUtils;

/**
 * Darkens the whole game board except the views of its mask, which show through as holes.
 */
public class Shade extends View {
    private static final int SHADE_COLOR = Color.argb(176, 0, 0, 0);
    private Mask mask;

    public Shade(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMask(Mask mask) {
        this.mask = mask;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore bracket the clip changes so the cut-outs do not stay on the canvas
        // after this draw.
        canvas.save();
        if (mask != null) {
            for (View view : mask.getMaskViews()) {
                // DIFFERENCE removes the view's rectangle, taken in this view's coordinates, from
                // the area that may be painted; several mask views leave several holes.
                canvas.clipRect(ViewPositionUtils.getViewPositionInSibling(view, this), Region.Op.DIFFERENCE);
            }
        }
        canvas.drawColor(SHADE_COLOR);
        canvas.restore();
    }
}
