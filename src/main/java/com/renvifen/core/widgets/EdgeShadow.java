/*
 * Paints a 3 dp band inside a view's top or bottom edge that fades from translucent black to
 * transparent; owners call draw after their children so the band covers them.
 */
package com.renvifen.core.widgets;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * A soft shadow drawn inside a view along its bottom or top edge.
 */
class EdgeShadow {
    private static final int SHADOW_COLOR = 0x40000000;
    private static final float HEIGHT_DP = 3;

    private final View view;
    private final boolean top;
    private final float height;
    private final Paint paint = new Paint();

    EdgeShadow(View view, boolean top) {
        this.view = view;
        this.top = top;
        this.height = HEIGHT_DP * view.getResources().getDisplayMetrics().density;
    }

    void draw(Canvas canvas) {
        int w = view.getWidth();
        int h = view.getHeight();
        float edge = top ? 0 : h;
        // Example: bottom edge, h 100 px and density 2 give edge 100 and inner 94; min and max
        // order the rectangle either way.
        float inner = top ? height : h - height;
        paint.setShader(new LinearGradient(0, edge, 0, inner, SHADOW_COLOR, 0, Shader.TileMode.CLAMP));
        canvas.drawRect(0, Math.min(edge, inner), w, Math.max(edge, inner), paint);
    }
}
